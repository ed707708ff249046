/*
 * Adds a CVV prompt to the work that publishes a dialog state and waits for its answer.
 */
package com.fenlebex.wpos6.transaction.mag

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Prompt for the card CVV.
 * Suspends (via [suspendCoroutine]) until the dialog reports a value or a cancellation;
 * the result (null on cancellation) is stored in [cvv].
 */
internal suspend fun MagProcessWork.promptForCvv(cvv: Ref.ObjectRef<String?>) {
    // If magResultState is null, no dialog is shown and this resumes with null at once; each
    // callback resumes the continuation, so only one of them may fire.
    cvv.element = suspendCoroutine<String?> { cont ->
        magResultState?.invoke(
            MagProcessResultState.ShowCvvDialog(
                confirmPurchaseAction = { cvv -> cont.resume(cvv) },
                cancelPurchaseAction = { cont.resume(null) }
            )
        ) ?: cont.resume(null)
    }
}
