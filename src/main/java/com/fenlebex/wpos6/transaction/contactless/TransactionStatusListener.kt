/*
 * Handles replies to a transaction status query and repeats the query through the work object
 * until a usable status arrives or the attempt limit is reached. Every callback first increments
 * REVERSE_INTENT on the shared work object, so the count covers all retries for one control
 * number. Each retry passes the same continuation to the next query, so only the listener that
 * ends the chain resumes it. Most endings mark the log movement as REVERSE, set errorCode and
 * resume with null; an accepted status, or a rejection matching the code test, resumes with the
 * reply data.
 */
package com.fenlebex.wpos6.transaction.contactless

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
import kotlin.coroutines.resume
import retrofit2.Response

class TransactionStatusListener internal constructor(
    private val work: ContactlessProcessWork,
    private val tlv: String,
    private val ksnTransaction: String,
    private val controlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsStatusServiceListener {

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        // A successful reply also uses up an attempt; with MAX_INTENT at 5 and the counter
        // starting from 0, the first four invalid replies retry and the fifth ends the chain.
        work.REVERSE_INTENT += 1
        val responseCode = response.body()?.data?.transaction?.responseCode
        val transStatus = response.body()?.data?.transaction?.transStatus
        val authCode = response.body()?.data?.transaction?.authCode

        // This is the same rejection test the post listener uses, but here a match ends the chain
        // at once with the data instead of querying again.
        if ((authCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == "R") {
            LogHandler.setMovementType_TransactionLogEntity("REVERSE")
            work.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST
            work.contactlessResultState?.invoke(
                ContactlessProcessResultState.ProcessOnlineTransactionResult(response.body()?.data!!)
            )
            continuation.resume(response.body()?.data)
            return
        }

        // Only a status that isValidTransStatus accepts is delivered; any other status is queried
        // again while attempts remain.
        if (work.isValidTransStatus(response.body()?.data)) {
            work.contactlessResultState?.invoke(
                ContactlessProcessResultState.ProcessOnlineTransactionResult(response.body()?.data!!)
            )
            continuation.resume(response.body()?.data)
        } else {
            if (work.REVERSE_INTENT < work.MAX_INTENT) {
                // The new query takes over the continuation, so this branch must not resume it as
                // well.
                work.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
            } else {
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                work.errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS // FAILED TRANSACTION
                continuation.resume(null)
            }
        }
    }

    /**
     * Error replies count against the same limit as invalid statuses, and they save no reverse
     * transaction.
     */
    override fun onError(error: ErrorResponse) {
        work.REVERSE_INTENT += 1
        if (work.REVERSE_INTENT < work.MAX_INTENT) {
            work.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
        } else {
            LogHandler.setMovementType_TransactionLogEntity("REVERSE")
            work.errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS // FAILED TRANSACTION
            continuation.resume(null)
        }
    }

    override fun onFailure(t: Throwable) {
        work.REVERSE_INTENT += 1
        when (t) {
            is SocketTimeoutException -> {
                if (work.REVERSE_INTENT < work.MAX_INTENT) {
                    work.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
                } else {
                    LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                    // When the last timeout is reached, a TIMEOUT financial transaction is built
                    // from the original tlv, ksn and control number and saved for reversal before
                    // the chain ends with 10010.
                    work.saveReverseTransaction(
                        work.buildFinancialTransaction(tlv, ksnTransaction, controlNumber, "TIMEOUT")
                    )
                    work.errorCode = WposErrorCode.ERR_SERVER_TIMEOUT
                    continuation.resume(null)
                }
            }

            is UnknownHostException, is ConnectException -> {
                // A connection failure ends the chain at once, with no retry and no saved reverse
                // transaction.
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                work.errorCode = WposErrorCode.ERR_NO_NETWORK //NO INTERNET CONNECTION
                continuation.resume(null)
            }

            else -> {
                // Any other throwable also ends the chain without a retry.
                LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                work.errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS // FAILED TRANSACTION
                continuation.resume(null)
            }
        }
    }
}
