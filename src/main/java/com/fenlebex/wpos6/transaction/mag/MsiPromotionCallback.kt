/*
 * Resumes the coroutine waiting for a promotion choice, after logging the chosen value and storing
 * it on the work.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.transaction.Promotion
import kotlin.coroutines.Continuation

/**
 * Callback that bridges the MSI promotion selection back to the coroutine that is
 * suspended waiting for the chosen promotion.
 */
internal class MsiPromotionCallback(
    private val work: MagProcessWork,
    private val continuation: Continuation<Promotion>
) : Function1<Promotion, Unit> {

    override fun invoke(value: Promotion) {
        work.viewModel.logMsg(value.toString())
        work.promotion = value
        // Set before resuming, so code after the suspension already sees work.promotion.
        continuation.resumeWith(Result.success(value))
    }
}
