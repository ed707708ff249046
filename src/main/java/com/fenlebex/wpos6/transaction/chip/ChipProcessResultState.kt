/*
 * Lists every outcome the chip-card flow can hand to whatever shows the reader screen. Because the
 * class is sealed, a `when` over it can cover every case. Some states carry lambdas, and the
 * receiver calls them to send back the user's PIN-pad result, purchase choice or promotion.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.reader.WposResultState

sealed class ChipProcessResultState : WposResultState() {
    data class ShowSelectApplicationDialog(val candidateAppDataTlvList: List<String>) :
        ChipProcessResultState()

    data class ShowChipPinPadDialog(val pinType: Int, val handlePinpadResult: (result: Int, sw1sw2: Int) -> Unit) :
        ChipProcessResultState()

    /**
     * Data-class equality compares these lambdas by reference, so two instances are equal only
     * when they hold the same function objects.
     */
    data class ShowValerasDialog(val confirmPurchaseAction: () -> Unit, val cancelPurchaseAction: () -> Unit) :
        ChipProcessResultState()

    object StartReader : ChipProcessResultState()

    data class ShowMsiDialog(
        val msiModel: MsiModel,
        val total: Total,
        val promotionAction: (Promotion) -> Unit
    ) : ChipProcessResultState()

    data class ProcessOnlineTransactionResult(val transactionResponse: TransactionResponse) :
        ChipProcessResultState()

    data class ProcessOnlineReverseResult(val transactionResponse: TransactionResponse) :
        ChipProcessResultState()

    object ShowSuccessTransaction : ChipProcessResultState()

    object ShowDeclineTransaction : ChipProcessResultState()

    /**
     * When only an error code is given, trxResult defaults to 1.
     */
    data class ShowErrorTransaction(
        val errorCode: Int,
        val trxResult: Int = TransactionResult.ERROR.value
    ) : ChipProcessResultState()

    data class ShowUnsuccessfulOperation(val errorCode: Int) : ChipProcessResultState()

    object ShowCalculator : ChipProcessResultState()

    data class ShowLoadingLabels(val isTransactionBeingRecovered: Boolean) : ChipProcessResultState()
}
