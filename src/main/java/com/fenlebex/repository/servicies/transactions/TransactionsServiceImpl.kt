/*
 * The payment backend's transaction calls: post a financial transaction (sale, reversal or
 * cancellation credit), ask its status, look up a card's bank data, fetch the voucher and upload
 * the cardholder's signature. Each call returns at once, and its listener hears the result on a
 * background thread.
 */
package com.fenlebex.repository.servicies.transactions

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.transaction.tlv.BinCardRequest
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService.BankDataServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.SendSignatureImageServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.ServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsBankDataServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsGetVoucherServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsPostServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsStatusServiceListener
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * token goes in the Authorization header: the stored login token, or on the payment-link
 * cancellation the caller's own. terminalId is the terminal's serial number, or "eCommerce".
 */
class TransactionsServiceImpl {

    /**
     * The Int store and branch ids are widened with toLong because TransactionsApi takes Long path
     * values. terminalId goes out as a query parameter rather than in the path. The same call
     * carries an Auth, a Reverse or a Credit, because only the body tells them apart.
     */
    fun postFinancialTransaction(
        token: String?,
        storeId: Int,
        storeBranchId: Int,
        terminalId: String,
        financialTransaction: FinancialTransaction,
        listener: TransactionsPostServiceListener
    ) = api().post(token, storeId.toLong(), storeBranchId.toLong(), terminalId, financialTransaction)
        .enqueue(listener)

    /** Asks by the client's control number, the one the post carried. */
    fun statusTransaction(
        token: String?,
        storeId: Int,
        storeBranchId: Int,
        controlNumber: String,
        listenerPost: TransactionsStatusServiceListener
    ) = api().status(token, storeId.toLong(), storeBranchId.toLong(), controlNumber).enqueue(listenerPost)

    /** The lookup of a swiped card, by the first digits of its track 2. */
    fun getBankData(
        jwt: String?,
        storeId: Long,
        storeBranchId: Long,
        bin: String,
        listener: TransactionsBankDataServiceListener
    ) = api().bines(jwt, storeId, storeBranchId, bin).enqueue(listener)

    /** The lookup of a chip or contactless card, by its encrypted EMV TLV. */
    fun bankData(
        jwt: String?,
        storeId: Long,
        storeBranchId: Long,
        terminalId: String,
        request: BinCardRequest,
        listener: BankDataServiceListener
    ) = api().binCard(jwt, storeId, storeBranchId, terminalId, request).enqueue(listener)

    /**
     * The voucher comes back in the same TransactionResponse shape as a post or a status query, so
     * its listener reads it from transaction.ticket.
     */
    fun getVoucher(
        jwt: String?,
        storeId: Long,
        storeBranchId: Long,
        transactionId: String,
        listener: TransactionsGetVoucherServiceListener
    ) = api().voucher(jwt, storeId, storeBranchId, transactionId).enqueue(listener)

    /** digitalSignature is the multipart part named "signature" that holds the PNG. */
    fun sendSignatureImage(
        storeBranchId: Long,
        storeId: Long,
        transactionId: String,
        jwt: String?,
        digitalSignature: MultipartBody.Part,
        listener: SendSignatureImageServiceListener
    ) = api().signature(jwt, storeId, storeBranchId, transactionId, digitalSignature).enqueue(listener)

    /**
     * Asks ApiClient for the TransactionsApi on every call, so this class keeps no proxy of its
     * own.
     */
    private fun api() = ApiClient.create(TransactionsApi::class.java)

    /**
     * Adapts a Retrofit Callback to the three-way ServiceListener. The shared T ties a Call of
     * Message<T> to a ServiceListener<T>, so, for example, bines can only reach a BinesResponse
     * listener. Outside, a ServiceListener argument picks this extension; inside, the Callback
     * object picks Call's own enqueue.
     */
    private fun <T> Call<Message<T>>.enqueue(listener: ServiceListener<T>) =
        enqueue(object : Callback<Message<T>> {
            override fun onResponse(call: Call<Message<T>>, response: Response<Message<T>>) {
                // isSuccessful means a 2xx status. onSuccess gets the whole Response, so the
                // listener must still check for a null body or null data. Any other status has its
                // error body read by ApiClient.errorOf into an ErrorResponse.
                if (response.isSuccessful) listener.onSuccess(response)
                else listener.onError(ApiClient.errorOf(response))
            }

            // The Throwable is passed on unchanged, and no ErrorResponse is built, because there
            // is no reply to read.
            override fun onFailure(call: Call<Message<T>>, t: Throwable) = listener.onFailure(t)
        })

    companion object {
        // The class holds no fields, so this one instance serves every caller.
        val INSTANCE = TransactionsServiceImpl()
    }
}

/**
 * The prefix is relative to ApiClient's base URL. For example, storeId 12 and storeBranchId 3 on
 * post give "stores/12/branches/3/transactions".
 */
private const val BRANCH = "stores/{storeId}/branches/{storeBranchId}"

/**
 * These methods return Call and are not suspend functions, unlike the coupon and device APIs, so
 * their results arrive through enqueue callbacks.
 */
private interface TransactionsApi {
    @POST("$BRANCH/transactions")
    fun post(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Query("terminalId") terminalId: String,
        @Body body: FinancialTransaction
    ): Call<Message<TransactionResponse>>

    /**
     * The control number is a path segment, so Retrofit URL-encodes it.
     */
    @GET("$BRANCH/transactions/status/{controlNumber}")
    fun status(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Path("controlNumber") controlNumber: String
    ): Call<Message<TransactionResponse>>

    /**
     * A GET with the BIN as the last segment serves swiped cards. For example, bin "411111" gives
     * ".../bines/411111".
     */
    @GET("$BRANCH/bines/{bin}")
    fun bines(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Path("bin") bin: String
    ): Call<Message<BinesResponse>>

    /**
     * This is the same path as bines without the BIN segment, sent as a POST. The encrypted card
     * goes in the body and terminalId goes in the query.
     */
    @POST("$BRANCH/bines")
    fun binCard(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Query("terminalId") terminalId: String,
        @Body body: BinCardRequest
    ): Call<Message<BinCardResponse>>

    @GET("$BRANCH/transactions/{transactionId}/voucher")
    fun voucher(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Path("transactionId") transactionId: String
    ): Call<Message<TransactionResponse>>

    @Multipart
    @POST("$BRANCH/transactions/{transactionId}/signature")
    fun signature(
        @Header("Authorization") token: String?,
        @Path("storeId") storeId: Long,
        @Path("storeBranchId") storeBranchId: Long,
        @Path("transactionId") transactionId: String,
        @Part signature: MultipartBody.Part
    ): Call<Message<String>>
}
