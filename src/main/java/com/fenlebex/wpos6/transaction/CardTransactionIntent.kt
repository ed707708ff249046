/*
 * Lists the intents that the card transaction screen can send into the MVI flow. They cover view
 * creation, the status bar colour, loading labels and refund processing.
 */
package com.fenlebex.wpos6.transaction

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos6.mvi.Intent

sealed class CardTransactionIntent : Intent() {
    object NoIntent : CardTransactionIntent()
    object OnViewCreated : CardTransactionIntent()
    /**
     * The flag picks the colour, depending on whether loading is in progress.
     */
    data class ChangeStatusBarColorIntent(val isLoading: Boolean) : CardTransactionIntent()
    object ShowLoadingLabelsIntent : CardTransactionIntent()
    /**
     * Carries both the page of candidate transactions and the refund request, so one intent holds
     * everything needed to process the refund.
     */
    data class ProcessRefundTransactionsIntent(val refundCandidatesTransactions: PageResponse<Transaction>,
                                               val transactionRefund: TransactionRefund) : CardTransactionIntent()
}
