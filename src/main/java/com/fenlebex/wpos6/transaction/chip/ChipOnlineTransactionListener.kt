/*
 * Turns the online transaction post's callbacks into a single coroutine result. A network failure
 * is passed to the chip work's failure handling together with the current TLV and KSN. A success
 * logs the response, publishes it as a result state and resumes with its data. A server error sets
 * an error code, deletes the pending reverse transaction and resumes with null.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.LogHandler
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import retrofit2.Response

class ChipOnlineTransactionListener(
    private val chipProcessWork: ChipProcessWork,
    private val encryptedTlv: Ref.ObjectRef<String?>,
    private val ksnTransaction: Ref.ObjectRef<String?>,
    private val transactionControlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsPostServiceListener {

    override fun onFailure(t: Throwable) {
        // The Ref holders are read when the failure arrives, so this passes whatever they hold at
        // that moment, not what they held when the listener was built.
        chipProcessWork.onFailureFinancialTransaction(
            encryptedTlv.element,
            ksnTransaction.element,
            transactionControlNumber,
            continuation,
            t
        )
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        val transactionResponse = response.body()?.data
        LogHandler.setData_TransactionLogEntity(transactionResponse)
        LogHandler.setTypeLog_LogEntity(transactionResponse)

        val response_code = transactionResponse?.transaction?.responseCode
        val trans_status = transactionResponse?.transaction?.transStatus
        val auth_code = transactionResponse?.transaction?.authCode

        // Error 10013 is set only when the status is "R" and one of these codes also matches;
        // otherwise errorCode keeps its earlier value and the response is still published.
        if ((auth_code == "92" || response_code == "68" || response_code == "91") && trans_status == "R") {
            chipProcessWork.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST
        }

        response.body()?.data?.let {
            chipProcessWork.chipResultState?.invoke(ChipProcessResultState.ProcessOnlineTransactionResult(it))
        }

        continuation.resumeWith(Result.success(response.body()?.data))
    }

    override fun onError(error: ErrorResponse) {
        // Only a 400 carrying exactly that exception name maps to 10002; any other error,
        // including another 400, maps to 4.
        chipProcessWork.errorCode =
            if (error.statusCode == 400 && error.exception == "ValeCardNotSupportedByMccStoreBranchException") {
                WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED
            } else {
                4
            }
        chipProcessWork.deleteReverseTransaction()
        continuation.resumeWith(Result.success(null))
    }
}
