/*
 * Deferred action that ends a suspended BIN card lookup by throwing, in the caller, an Exception
 * whose message is ChangePaymentMethodException.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class ChangePaymentMethodFailure(
    private val continuation: Continuation<BinCardResponse?>
) : () -> Unit {

    override fun invoke() {
        continuation.resumeWithException(Exception("ChangePaymentMethodException"))
    }
}
