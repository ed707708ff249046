/*
 * Defines the closed set of outcomes the mag transaction flow can emit, extending the reader's
 * general result state so consumers can handle every case with an exhaustive when. Dialog states
 * carry callbacks the receiver invokes to continue or cancel the purchase.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.reader.WposResultState

sealed class MagProcessResultState : WposResultState() {

    /**
     * Because these data classes hold lambdas, equality compares lambda references, so two
     * instances built with separate lambdas never compare equal.
     */
    data class ShowCvvDialog(val confirmPurchaseAction: (String) -> Unit, val cancelPurchaseAction: () -> Unit) : MagProcessResultState()
    data class ShowValerasDialog(val confirmPurchaseAction: () -> Unit, val cancelPurchaseAction: () -> Unit) : MagProcessResultState()
    object ShowCalculator : MagProcessResultState()
    object StartReader : MagProcessResultState()
    /**
     * promotionAction is invoked with a Promotion to continue the flow.
     */
    data class ShowMsiDialog(val msiModel: MsiModel, val total: Total, val promotionAction: (Promotion) -> Unit) : MagProcessResultState()
    data class ShowLoadingLabels(val isTransactionBeingRecovered: Boolean) : MagProcessResultState()
    data class ProcessOnlineTransactionResult(val transactionResponse: TransactionResponse) : MagProcessResultState()
    data class ProcessOnlineReverseResult(val transactionResponse: TransactionResponse) : MagProcessResultState()
    object ShowSuccessTransaction : MagProcessResultState()
    object ShowDeclineTransaction : MagProcessResultState()
    /**
     * trxResult is 1 unless the caller supplies another value.
     */
    data class ShowErrorTransaction(val errorCode: Int, val trxResult: Int = TransactionResult.ERROR.value) : MagProcessResultState()
    data class ShowUnsuccessfulOperation(val errorCode: Int) : MagProcessResultState()
}
