/*
 * Resumes the waiting bank-data request with a ChangePaymentMethodException exception; only one of
 * this action and the confirm action may run.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.transaction.bines.BinesResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class ValeCardRejectAction(private val continuation: Continuation<BinesResponse?>) :
    () -> Unit {
    override fun invoke() {
        continuation.resumeWithException(Exception("ChangePaymentMethodException"))
    }

}
