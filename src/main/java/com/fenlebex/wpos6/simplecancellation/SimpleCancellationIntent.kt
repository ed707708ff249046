/*
 * NoIntent carries no data; Cancellation holds the transaction, terminal, both payment-link flags,
 * token and coordinates, which default to null when not given.
 */
package com.fenlebex.wpos6.simplecancellation

sealed class SimpleCancellationIntent {
    object NoIntent : SimpleCancellationIntent()
    class Cancellation(
        val transactionId: String,
        val terminalId: String?,
        val fromPaymentLinksV2: Boolean,
        val fromPaymentLinksV1: Boolean,
        val tokenLogin: String?,
        val latitude: Double? = null,
        val longitude: Double? = null,
    ) : SimpleCancellationIntent()
}
