/*
 * Receives the bank-data reply for a card BIN and resumes the coroutine suspended in
 * requestBankData. An error or failure is logged, the movement type is marked UNKNOWN, and the
 * coroutine resumes with null. On success the MSI promotion flags are written into msiModel and
 * the BIN is logged. A vale card then either opens ShowValerasDialog, whose actions resume the
 * coroutine later, or is rejected with an exception when the merchant does not support it. Any
 * other card resumes immediately with the data.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.utils.LogHandler

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

import retrofit2.Response

internal class BankDataListener(
    private val processWork: MagProcessWork,
    private val continuation: Continuation<BinesResponse?>,
    private val msiModel: Ref.ObjectRef<MsiModel>
) : TransactionsService.TransactionsBankDataServiceListener {
    override fun onError(error: ErrorResponse) {
        processWork.viewModel.logMsg(error.message)

        LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")

        // Resuming with null tells the caller that no bank data is available, without throwing.
        continuation.resume(null)
    }

    override fun onFailure(t: Throwable) {
        processWork.viewModel.logMsg(t.toString())

        LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")

        continuation.resume(null)
    }

    override fun onSuccess(response: Response<Message<BinesResponse>>) {
        processWork.viewModel.logMsg(response.body().toString())

        // Each flag is false when the body, data or promotions is null. For example, promotions
        // [PROMOTION_3MSI, PROMOTION_12MSI] yields MsiModel(true, false, false, true, false,
        // false).
        val promotion3msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_3MSI) ?: false
        val promotion6msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_6MSI) ?: false
        val promotion9msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_9MSI) ?: false
        val promotion12msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_12MSI) ?: false
        val promotion18msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_18MSI) ?: false
        val promotion24msi =
            response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_24MSI) ?: false
        // The flags are written through the Ref before the vale check, so the caller's holder is
        // filled on every success path.
        msiModel.element = MsiModel(
            promotion3msi,
            promotion6msi,
            promotion9msi,
            promotion12msi,
            promotion18msi,
            promotion24msi
        )
        val bin = response.body()?.data?.bin
        // A null BIN is logged as the text "null".
        LogHandler.setBin_TransactionLogEntity(bin.toString())
        // The comparison with true treats a null isVale as a non-vale card.
        val isVale = response.body()?.data?.isVale == true
        if (isVale) {
            val merchantSupportValeCard =
                response.body()?.data?.merchantSupportValeCard == true
            if (merchantSupportValeCard) {
                // The continuation is not resumed here; the dialog's confirm or reject action
                // resumes it later.
                processWork.magResultState?.invoke(
                    MagProcessResultState.ShowValerasDialog(
                        ValeCardConfirmAction(continuation, response),
                        ValeCardRejectAction(
                            continuation
                        )
                    )
                )
            } else {
                // The caller receives this as an exception thrown from the suspension point.
                continuation.resumeWithException(Exception("ValeCardNotSupportedByMccStoreBranchException"))
            }
        } else {
            continuation.resume(response.body()?.data)
        }
    }

}
