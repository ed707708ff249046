/*
 * Turns the reply to an online contactless transaction post into a result for a suspended caller.
 * A reply with a body is logged, can be flagged, is passed to the result callback and resumes the
 * continuation with its data. An error reply sets errorCode, deletes the stored reverse
 * transaction and resumes with null. A transport failure is handed to the work object together
 * with this continuation, so the work object resumes it.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.LogHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

class OnlineTransactionListener internal constructor(
    private val work: ContactlessProcessWork,
    private val encryptedTlv: String,
    private val ksnTransaction: String?,
    private val transactionControlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsPostServiceListener {

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        val postResponse = response.body()?.data
        // Both log entries are written before any check, so a declined reply is recorded too.
        LogHandler.setData_TransactionLogEntity(postResponse)
        LogHandler.setTypeLog_LogEntity(postResponse)

        val responseCode = postResponse?.transaction?.responseCode
        val transStatus = postResponse?.transaction?.transStatus
        val authCode = postResponse?.transaction?.authCode
        // This match only sets errorCode to 10013; the reply is still passed to the callback and
        // returned below.
        if ((authCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == "R") {
            work.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST
        }
        postResponse?.let {
            work.contactlessResultState?.invoke(ContactlessProcessResultState.ProcessOnlineTransactionResult(it))
        }
        continuation.resume(postResponse)
    }

    override fun onError(error: ErrorResponse) {
        // 4 applies to every error reply; only a 400 whose exception name matches replaces it with
        // 10002.
        work.errorCode = 4
        if (
            error.statusCode == Messages.HTTP_BAD_REQUEST &&
            error.exception == "ValeCardNotSupportedByMccStoreBranchException"
        ) {
            work.errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED
        }
        work.deleteReverseTransaction()
        continuation.resume(null)
    }

    override fun onFailure(t: Throwable) {
        // This listener does not resume here, because the same continuation goes to
        // onFailureFinancialTransaction.
        work.onFailureFinancialTransaction(encryptedTlv, ksnTransaction!!, transactionControlNumber, continuation, t)
    }
}
