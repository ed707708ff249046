/*
 * Sealed set of outcomes that contactless card processing reports to the layer above it, extending
 * WposResultState so a consumer can handle every case with an exhaustive when. The outcomes cover
 * dialogs to show, restarting the reader, online transaction and reversal responses, final
 * success, decline or error screens, and magnetic stripe results. Some states carry callbacks, and
 * the consumer invokes them to hand the user's choice back to processing.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.transaction.reader.WposResultState
import com.wisepos.smartpos.cardreader.MagCardResponse

sealed class ContactlessProcessResultState : WposResultState() {
    data class ShowSelectApplicationDialog(val candidateAppDataTlvList: List<String>) : ContactlessProcessResultState()
    /**
     * The PIN pad result comes back as two Int values. Because this is a data class, equality also
     * compares the lambda, so states holding different callback instances are never equal.
     */
    data class ShowChipPinPadDialog(val pinType: Int, val handlePinpadResult: (Int, Int) -> Unit) : ContactlessProcessResultState()
    /**
     * The consumer calls one of the two actions to go on with or cancel the purchase.
     */
    data class ShowValerasDialog(val confirmPurchaseAction: () -> Unit, val cancelPurchaseAction: () -> Unit) : ContactlessProcessResultState()
    object ShowCalculator : ContactlessProcessResultState()

    object StartReader : ContactlessProcessResultState()

    object ShowTryWithChipDialog : ContactlessProcessResultState()

    object ShowTryAgainDialog : ContactlessProcessResultState()
    /**
     * The chosen Promotion is reported back through promotionAction.
     */
    data class ShowMsiDialog(val msiModel: MsiModel, val total: Total, val promotionAction: (Promotion) -> Unit) : ContactlessProcessResultState()
    data class ShowLoadingLabels(val isTransactionBeingRecovered: Boolean) : ContactlessProcessResultState()
    data class ProcessOnlineTransactionResult(val transactionResponse: TransactionResponse) : ContactlessProcessResultState()
    data class ProcessOnlineTransactionResultError(val error: ErrorResponse) : ContactlessProcessResultState()

    data class ProcessOnlineReverseResult(val transactionResponse: TransactionResponse) : ContactlessProcessResultState()

    object ShowSuccessTransaction : ContactlessProcessResultState()

    object ShowDeclineTransaction : ContactlessProcessResultState()
    /**
     * trxResult is 1 unless the producer passes another value.
     */
    data class ShowErrorTransaction(val errorCode: Int, val trxResult: Int = 1) : ContactlessProcessResultState()
    data class ShowUnsuccessfulOperation(val errorCode: Int) : ContactlessProcessResultState()

    /**
     * Carries the reader's swipe response for the consumer to act on.
     */
    data class MagneticStripeAction(val magCardResponse: MagCardResponse) : ContactlessProcessResultState()
    object MagReadUseChip: ContactlessProcessResultState()
    object MagReadFailed: ContactlessProcessResultState()
}
