/*
 * Turns the outcome of posting an online transaction into states pushed through
 * work.magResultState. A failure passes the control number and the KSN, read from the shared Ref
 * at that moment, to work.onFailureFinancialTransaction. An error response clears the stored
 * reversal and shows an error code. A success is logged, advances the DUKPT KSN, publishes the raw
 * result, keeps it on the work for the coupon redemption and clears the stored reversal. It then either starts a timeout reversal or shows success
 * or decline.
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
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Receives the response of the online financial transaction and routes the resulting
 * [MagProcessResultState] back to [MagProcessWork].
 */
class OnlineTransactionListener(
    private val work: MagProcessWork,
    private val ksnTransaction: Ref.ObjectRef<String>,
    private val controlNumber: String
) : TransactionsService.TransactionsPostServiceListener {

    override fun onFailure(t: Throwable) {
        // internet or server error
        work.onFailureFinancialTransaction(ksnTransaction.element, controlNumber, t)
    }

    override fun onSuccess(response: Response<Message<TransactionResponse?>?>) {
        // set data to TransactionLogEntity
        LogHandler.setData_TransactionLogEntity(response.body()?.data)
        LogHandler.setTypeLog_LogEntity(response.body()?.data)

        // increment dukpt transaction with success.
        work.keyManager.dukptIncreaseKsn(key = 1)

        // Published before any status check, so observers get the full response ahead of the final
        // success, decline or reversal state.
        response.body()?.data?.let { work.magResultState?.invoke(MagProcessResultState.ProcessOnlineTransactionResult(it)) }
        work.transactionResponse = response.body()?.data

        // change transaction details   and get result transaction code
        val transactionResultCode = response.body()?.data?.transaction?.responseCode
        // All three codes are null when the body, data or transaction is missing. That fails both
        // the reversal test and the null check below, so no final state is shown.
        val transactionStatusCode = response.body()?.data?.transaction?.transStatus
        val authorizationCode = response.body()?.data?.transaction?.authCode

        // reverse the transaction when the status is 'R' and either authorizationCode = '92'
        // or transactionResultCode is '68' or '91'
        work.deleteReverseTransaction()

        // Example: status "R" with responseCode "91" reverses, while status "R" with responseCode
        // "05" and authCode "00" goes to the status switch.
        if ((authorizationCode == "92" || transactionResultCode == "68" || transactionResultCode == "91")
            && transactionStatusCode == "R") {
            LogHandler.setMovementType_TransactionLogEntity(movementType = "REVERSE")
            work.doReverseFinancialTransaction(reverseType = ReverseType.TIMEOUT_TO_HOST)
        } else {
            if (transactionStatusCode != null) {
                val transactionStatus = response.body()?.data?.transaction?.transStatus ?: ""
                // A, NC and C count as approved, with coupons redeemed before success is shown;
                // any other status, including R without the reversal codes, is shown as a decline.
                when (TransStatus.fromString(transactionStatus)) {
                    TransStatus.A,
                    TransStatus.NC,
                    TransStatus.C -> {
                        // redemption of coupons (send coupons process)
                        work.redeemCoupons()
                        work.magResultState?.invoke(MagProcessResultState.ShowSuccessTransaction)
                    }

                    else -> {
                        work.magResultState?.invoke(MagProcessResultState.ShowDeclineTransaction)
                    }
                }
            }
        }
    }

    override fun onError(error: ErrorResponse) {
        // delete the stored reverse transaction
        work.deleteReverseTransaction()

        // Only a 400 with this exact exception name maps to 10002 with INVALID; any other status
        // or exception maps to 4 with ERROR.
        if (error.statusCode == 400 && error.exception == "ValeCardNotSupportedByMccStoreBranchException") {
            work.magResultState?.invoke(MagProcessResultState.ShowErrorTransaction(WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED, TransactionResult.INVALID.value))
        } else {
            work.magResultState?.invoke(MagProcessResultState.ShowErrorTransaction(4, TransactionResult.ERROR.value))
        }
    }

}
