/*
 * Adapts a promotion callback to a suspended coroutine: each promotion is logged and stored on the
 * chip work before the waiting caller resumes with it.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.transaction.Promotion
import kotlin.coroutines.Continuation

class PromotionCallback(
    private val chipProcessWork: ChipProcessWork,
    private val continuation: Continuation<Promotion?>
) : (Promotion) -> Unit {

    override fun invoke(promotion: Promotion) {
        chipProcessWork.viewModel.logMsg(promotion.toString())
        chipProcessWork.promotion = promotion
        continuation.resumeWith(Result.success(promotion))
    }
}
