/*
 * Outcomes of the cancellation request, posted wrapped in Lce and reduced into view state: the
 * backend's reply on success, or an error text on a refusal or a failed call.
 */
package com.fenlebex.wpos.simplecancellation

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SimpleCancellationResultIntent {
    data class OnCancellationSuccess(val transaction: TransactionResponse?) : SimpleCancellationResultIntent()

    /**
     * Without a text, as when the backend could not be reached, the error is a generic one.
     */
    data class OnCancellationFail(
        val error: String = "No fue posible comunicarse con el servidor"
    ) : SimpleCancellationResultIntent()
}
