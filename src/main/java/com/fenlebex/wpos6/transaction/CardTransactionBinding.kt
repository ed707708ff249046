/*
 * UI state for the card transaction flow: loading and recovery flags, the entered amount, and the
 * latest transaction, reversal and refund candidate results.
 */
package com.fenlebex.wpos6.transaction

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse

/**
 * Defaults describe an idle screen with nothing loading, an empty amount and every response null.
 */
data class CardTransactionBinding(
    val isLoading: Boolean = false,
    val isTransactionBeingRecovered: Boolean = false,
    var amount: String = "",
    val transactionResponse: TransactionResponse? = null,
    val reverseTransactionResponse: TransactionResponse? = null,
    val refundCandidatesTransactions: PageResponse<Transaction>? = null,
)
