/*
 * Refund outcomes added to WposResultState: linked transactions found, refundable-transaction
 * lookup failure, or card read failure.
 */
package com.fenlebex.wpos6.refund

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos6.transaction.reader.WposResultState

sealed class RefundResultState : WposResultState() {
    /**
     * Pairs one page of candidate transactions with a TransactionRefund, so both arrive together
     * in a single state.
     */
    data class GetLinkedTrxSuccess(
        val refundCandidatesTransactions: PageResponse<Transaction>,
        val transactionRefund: TransactionRefund
    ) : RefundResultState()

    data class GetRefundableTransactionsFail(val throwable: Throwable) : RefundResultState()

    object CardReadFailed : RefundResultState()
}
