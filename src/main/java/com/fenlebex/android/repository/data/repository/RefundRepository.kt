/*
 * Finds the transactions a card can be refunded against. The search goes to the payment backend
 * with the store's token and ids, and its page of transactions, or what went wrong, comes back as
 * a Result.
 */
package com.fenlebex.android.repository.data.repository

import com.fenlebex.android.repository.domain.StoreData
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

@Singleton
class RefundRepository @Inject constructor() {

    /**
     * A refusal or an unreachable backend is a failure; an answer without data is an empty page.
     */
    suspend fun getRemoteRefundableTransactions(
        storeData: StoreData,
        transactionsRequest: TransactionRefund,
        pageRequest: PageRequest
    ): Result<PageResponse<Transaction>> = runCatching {
        val response = ApiClient.create(RefundApi::class.java).refundable(
            storeData.token,
            storeData.storeId,
            storeData.storeBranchId,
            pageRequest.page,
            pageRequest.size,
            transactionsRequest
        )
        if (!response.isSuccessful) {
            val error = ApiClient.errorOf(response)
            throw IOException("${error.statusCode} ${error.message} ${error.exception.orEmpty()}".trim())
        }
        response.body()?.data ?: PageResponse(emptyList())
    }
}

private interface RefundApi {
    @POST("stores/{storeId}/branches/{storeBranchId}/transactions/refundable")
    suspend fun refundable(
        @Header("Authorization") token: String,
        @Path("storeId") storeId: String,
        @Path("storeBranchId") storeBranchId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Body body: TransactionRefund
    ): Response<Message<PageResponse<Transaction>>>
}
