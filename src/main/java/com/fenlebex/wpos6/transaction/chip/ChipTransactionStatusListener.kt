/*
 * Handles replies to the transaction status query with a bounded retry. Every callback increments
 * REVERSE_INTENT on the chip work. While the counter is below MAX_INTENT, errors, timeouts and
 * undecided successes call requestTransactionStatus again with the same TLV, KSN, control number
 * and continuation. Because of this, that one continuation is resumed only once, at the end of the
 * chain. When the limit is reached, or a failure other than a timeout occurs, the movement type is
 * logged as REVERSE, an error code is set and the caller resumes with null.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.LogHandler
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import retrofit2.Response

class ChipTransactionStatusListener(
    private val chipProcessWork: ChipProcessWork,
    private val tlv: String,
    private val ksnTransaction: String,
    private val controlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsStatusServiceListener {

    override fun onError(error: ErrorResponse) {
        // Each callback counts as one attempt; the status query is retried until MAX_INTENT is reached
        chipProcessWork.REVERSE_INTENT++
        if (chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT) {
            chipProcessWork.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
        } else {
            LogHandler.setMovementType_TransactionLogEntity("REVERSE")
            chipProcessWork.errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
        }
    }

    override fun onFailure(t: Throwable) {
        chipProcessWork.REVERSE_INTENT++
        when (t) {
            is SocketTimeoutException -> {
                // Among failures only timeouts are retried. For example, if the counter starts at
                // 0 and MAX_INTENT is 3, the third timeout raises it to 3, which is not below 3,
                // so the else branch runs.
                if (chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT) {
                    chipProcessWork.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
                } else {
                    LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                    // On the final timeout, a financial transaction built with the TIMEOUT tag is
                    // passed to saveReverseTransaction before error 10010 is set.
                    chipProcessWork.saveReverseTransaction(
                        chipProcessWork.buildFinancialTransaction(
                            tlv,
                            ksnTransaction,
                            controlNumber,
                            "TIMEOUT"
                        )
                    )
                    chipProcessWork.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT
                    continuation.resumeWith(Result.success(null))
                }
            }
            else -> {
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                // Other failures end the chain at once: host lookup and connection failures give
                // 10000, anything else gives 10011.
                chipProcessWork.errorCode = when (t) {
                    is UnknownHostException, is ConnectException -> WposErrorCode.ERR_NO_NETWORK
                    else -> WposErrorCode.ERR_OPERATION_IN_PROGRESS
                }
                continuation.resumeWith(Result.success(null))
            }
        }
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        chipProcessWork.REVERSE_INTENT++
        val response_code = response.body()?.data?.transaction?.responseCode
        val trans_status  = response.body()?.data?.transaction?.transStatus
        val auth_code     = response.body()?.data?.transaction?.authCode

        // Order matters: the rejection check runs first, so a matching response ends with 10013
        // even if isValidTransStatus would accept it. Only a response that fails both checks is
        // retried.
        when {
            (auth_code == "92" || response_code == "68" || response_code == "91") && trans_status == "R" -> {
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                chipProcessWork.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST
                chipProcessWork.chipResultState?.invoke(
                    ChipProcessResultState.ProcessOnlineTransactionResult(response.body()?.data!!)
                )
                // Unlike the exhausted case, the rejected response's data is still returned, so
                // the caller receives it along with the error code.
                continuation.resumeWith(Result.success(response.body()?.data))
            }
            chipProcessWork.isValidTransStatus(response.body()?.data) -> {
                chipProcessWork.chipResultState?.invoke(
                    ChipProcessResultState.ProcessOnlineTransactionResult(response.body()?.data!!)
                )
                continuation.resumeWith(Result.success(response.body()?.data))
            }
            chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT -> {
                chipProcessWork.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
            }
            else -> {
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                chipProcessWork.errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
                continuation.resumeWith(Result.success(null))
            }
        }
    }
}
