/*
 * Immutable state of the cancellation screen, replaced by copies: the data the screen binds, the
 * intent last received and a one-off effect. The defaults mean nothing loading, no transaction, no
 * pending intent and no effect.
 */
package com.fenlebex.wpos.simplecancellation

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.simplecancellation.SimpleCancellationIntent

data class SimpleCancellationViewState(
    val dataBinding: SimpleCancellationDataBinding = SimpleCancellationDataBinding(),
    val lastIntentReceived: SimpleCancellationIntent = SimpleCancellationIntent.NoIntent,
    val effect: SimpleCancellationEffect = SimpleCancellationEffect.DoNotEffect,
)

/**
 * transaction is the backend's reply to the cancellation credit, once one has succeeded.
 */
data class SimpleCancellationDataBinding(
    val isLoading: Boolean = false,
    val transaction: TransactionResponse? = null,
)
