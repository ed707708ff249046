/*
 * One-off signals from the cancellation view model to its screen: the credit's reply, which may be
 * null, the error text of a refused or failed credit, or nothing to do.
 */
package com.fenlebex.wpos.simplecancellation

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SimpleCancellationEffect {
    object DoNotEffect : SimpleCancellationEffect()
    data class OnSuccessFinancialTransaction(val transaction: TransactionResponse?) : SimpleCancellationEffect()
    data class OnErrorFinancialTransaction(val error: String) : SimpleCancellationEffect()
}
