/*
 * Declares the closed set of one-off UI effects a card transaction flow can emit, each a subtype
 * of Effect. Object cases carry no data; data-class cases carry error codes, candidate application
 * TLV strings, or callbacks the UI calls to hand the user's input back to the flow.
 */
package com.fenlebex.wpos6.transaction

import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.mvi.Effect

sealed class CardTransactionEffect: Effect() {
    object DoNothingEffect : CardTransactionEffect()
    data class ShowAlertDialogAndRestartTransaction(val errorCode: Int) : CardTransactionEffect()
    data class ShowAlertDialogAndExit(val errorCode: Int): CardTransactionEffect()
    data class ShowSelectApplicationDialog(val candidateAppDataTlvList: List<String>) : CardTransactionEffect()
    /**
     * As a data class, equality includes the lambda, so two instances with the same pinType match
     * only when they hold the same function instance.
     */
    data class ShowChipPinPadDialog(val pinType: Int, val handlePinpadResult: (resultInt: Int, value: Int) -> Unit) : CardTransactionEffect()
    data class ShowCvvDialog(val confirmPurchaseAction: (cvv: String) -> Unit, val cancelPurchaseAction: () -> Unit) : CardTransactionEffect()
    data class ShowValerasDialog(val confirmPurchaseAction: () -> Unit, val cancelPurchaseAction: () -> Unit) : CardTransactionEffect()
    object ShowCalculator : CardTransactionEffect()

    data class ShowMsiDialog(val msiModel: MsiModel, val total: Total, val promotionAction: (Promotion) -> Unit): CardTransactionEffect()
    object ShowSuccessTransaction : CardTransactionEffect()
    object ShowDeclinedTransaction : CardTransactionEffect()
    data class ShowUnsuccessfulOperation(val errorCode: Int) : CardTransactionEffect()
    /**
     * Callers that omit trxResult get 1.
     */
    data class ShowErrorTransaction(val errorCode: Int, val trxResult: Int = 1) : CardTransactionEffect()

    /**
     * terminalTransactionType has no default and follows a defaulted parameter, so callers
     * skipping trxResult must pass it by name.
     */
    data class ShowErrorTimeOut(
        val errorCode: Int,
        val trxResult: Int = 1,
        val terminalTransactionType: TerminalTransactionType
    ): CardTransactionEffect()

    data class ShowRefundableTransactionsFailed(val throwable: Throwable): CardTransactionEffect()
}
