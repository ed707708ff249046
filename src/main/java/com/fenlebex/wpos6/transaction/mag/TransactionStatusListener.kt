/*
 * Handles the three outcomes of a transaction-status query: it re-sends the query through
 * processWork until the shared counter processWork.REVERSE_INTENT reaches MAX_INTENT, and then
 * settles the transaction. Every callback first increments that counter, so error, failure and
 * success replies all draw on one attempt budget. A successful reply is first published to
 * magResultState and stored in processWork.transactionResponse. The reply then either triggers a
 * host reversal, or clears the pending reverse record and reports approval or decline, or leads to
 * another query. A timeout is retried and ends in a reversal, while connection problems end at
 * once with an error state.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.LogHandler

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.Response

class TransactionStatusListener(
    private val processWork: MagProcessWork,
    private val ksnTransaction: String,
    private val controlNumber: String,
) : TransactionsService.TransactionsStatusServiceListener {

    override fun onError(error: ErrorResponse) {
        // Each error uses one attempt. For example, if the counter starts from 0 and MAX_INTENT is
        // 3, the first two errors re-query and the third ends with the in-progress error.
        processWork.REVERSE_INTENT++

        if (processWork.REVERSE_INTENT < processWork.MAX_INTENT) {
            processWork.requestTransactionStatus(ksnTransaction, controlNumber)
        } else {
            // Once the attempts are used up, the outcome is unknown, so the log entry is marked
            // UNKNOWN and the UI gets an in-progress error rather than a decline.
            LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
            processWork.magResultState?.invoke(
                MagProcessResultState.ShowErrorTransaction(
                    WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                    TransactionResult.OPERATION_IN_PROGRESS.value,
                ))
        }
    }

    override fun onFailure(t: Throwable) {
        processWork.REVERSE_INTENT++

        if (t is SocketTimeoutException) {
            if (processWork.REVERSE_INTENT < processWork.MAX_INTENT) {
                processWork.requestTransactionStatus(ksnTransaction, controlNumber)
            } else {
                LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
                // After repeated timeouts the transaction is reversed with the TIMEOUT type
                // instead of being reported to the UI.
                processWork.doReverseFinancialTransaction(ReverseType.TIMEOUT)
            }
        } else {
            LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
            // An unresolved host or refused connection maps to unsuccessful operation; any other
            // throwable maps to operation in progress.
            if (t is UnknownHostException || t is ConnectException){
                processWork.magResultState?.invoke(
                    MagProcessResultState.ShowErrorTransaction(
                        WposErrorCode.ERR_NO_NETWORK,
                        TransactionResult.UNSUCCESSFUL_OPERATION.value,
                    ))
            } else {
                processWork.magResultState?.invoke(
                    MagProcessResultState.ShowErrorTransaction(
                        WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                        TransactionResult.OPERATION_IN_PROGRESS.value,
                    ))
            }

        }
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        processWork.REVERSE_INTENT++
        response.body()?.data?.let { data -> processWork.magResultState?.let { it(MagProcessResultState.ProcessOnlineTransactionResult(data)) } }

        processWork.transactionResponse = response.body()?.data

        val responseCode = processWork.transactionResponse?.transaction?.responseCode
        val transStatus = processWork.transactionResponse?.transaction?.transStatus
        val authCode = processWork.transactionResponse?.transaction?.authCode
        // The KSN is advanced by one on every successful reply, whatever the status turns out to
        // be.
        processWork.keyManager.dukptIncreaseKsn(1)

        // A reversed status with one of these codes triggers a reversal to the host
        if ((authCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == "R") {
            LogHandler.setMovementType_TransactionLogEntity("REVERSE")
            processWork.doReverseFinancialTransaction(ReverseType.TIMEOUT_TO_HOST)
        } else {
            // The stored reverse record is deleted only when isValidTransStatus accepts the reply;
            // otherwise the reply counts as one more attempt.
            if (processWork.isValidTransStatus(response.body()?.data)) {
                processWork.deleteReverseTransaction()

                // A null transStatus reports nothing to the UI.
                transStatus?.let { status ->
                    when (TransStatus.fromString(status)) {
                        // A, NC and C count as success: coupons are redeemed before the success
                        // state is shown, and any other status is a decline.
                        TransStatus.A, TransStatus.NC, TransStatus.C -> {

                            processWork.redeemCoupons()
                            processWork.magResultState?.invoke(MagProcessResultState.ShowSuccessTransaction)
                        }
                        else -> {
                            processWork.magResultState?.invoke(MagProcessResultState.ShowDeclineTransaction)
                        }
                    }
                }
            } else {
                // The reply was not usable, so the query is re-sent until the counter reaches
                // MAX_INTENT.
                if (processWork.REVERSE_INTENT < processWork.MAX_INTENT) {
                    processWork.requestTransactionStatus(ksnTransaction, controlNumber)
                } else {
                    LogHandler.setMovementType_TransactionLogEntity("REVERSE")
                    processWork.magResultState?.invoke(
                        MagProcessResultState.ShowErrorTransaction(
                            WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                            TransactionResult.OPERATION_IN_PROGRESS.value,
                        ))
                }
            }
        }
    }

}
