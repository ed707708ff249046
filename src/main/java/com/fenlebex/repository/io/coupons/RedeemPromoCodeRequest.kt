/*
 * The body that redeems coupon codes against an approved sale: the amount with tip, the sale's
 * transaction id and the codes.
 */
package com.fenlebex.repository.io.coupons

data class RedeemCouponItem(val code: String)

data class RedeemPromoCodeRequest(
    val amount: Double?,
    val transactionId: String?,
    val coupons: List<RedeemCouponItem>
)
