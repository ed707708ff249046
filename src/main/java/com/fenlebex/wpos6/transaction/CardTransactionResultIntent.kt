/*
 * Lists the results produced for the card transaction MVI flow, covering view creation, reader
 * start, loading labels, online transaction and reverse responses, and refund processing.
 */
package com.fenlebex.wpos6.transaction

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos6.mvi.ResultIntent

sealed class CardTransactionResultIntent : ResultIntent() {
    /**
     * Data-free results are singletons, so every emission is the same object.
     */
    object OnViewCreateResultIntent : CardTransactionResultIntent()
    object StartReaderResultIntent : CardTransactionResultIntent()
    /**
     * Separates the label state for a transaction being recovered from a normal one.
     */
    data class ShowLoadingLabelsResultIntent(val isTransactionBeingRecovered: Boolean) : CardTransactionResultIntent()
    /**
     * This and the reverse result wrap the same TransactionResponse type, so only the subclass
     * tells a sale response from a reverse response.
     */
    data class ProcessOnlineTransactionResultIntent(val transactionResponse: TransactionResponse) : CardTransactionResultIntent()
    data class ProcessOnlineReverseResultIntent(val transactionResponse: TransactionResponse) : CardTransactionResultIntent()
    /**
     * Mirrors ProcessRefundTransactionsIntent field for field, passing the candidates and the
     * refund request through unchanged.
     */
    data class ProcessRefundTransactionsResultIntent(val refundCandidatesTransactions: PageResponse<Transaction>,
                                                     val transactionRefund: TransactionRefund) : CardTransactionResultIntent()
}
