/*
 * The payment backend's coupon call: redeems coupon codes against the ticket of an approved sale.
 */
package com.fenlebex.repository.servicies.coupons

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.coupons.RedeemPromoCodeRequest
import java.io.IOException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

class CouponsServiceImpl {

    /**
     * Returns once the backend has redeemed every code. Throws IOException when it cannot be
     * reached or refuses, with the status and message of its reply.
     */
    suspend fun redeemPromoCode(
        token: String?,
        storeId: Long,
        storeBranchId: Long,
        ticketId: Long,
        request: RedeemPromoCodeRequest
    ) {
        val response = ApiClient.create(CouponsApi::class.java)
            .redeem(token, storeId, storeBranchId, ticketId, request)
        if (!response.isSuccessful) {
            val error = ApiClient.errorOf(response)
            throw IOException("${error.statusCode} ${error.message} ${error.exception.orEmpty()}".trim())
        }
    }

    companion object {
        val INSTANCE = CouponsServiceImpl()
    }
}

private interface CouponsApi {
    @POST("stores/{storeId}/branches/{storeBranchId}/tickets/{ticketId}/coupons")
    suspend fun redeem(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Path("ticketId") ticketId: Long,
        @Body body: RedeemPromoCodeRequest
    ): Response<Unit>
}
