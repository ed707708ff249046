/*
 * The bank data of a swiped card's BIN: issuer, credit or debit, the instalment plans it offers,
 * and whether it is a voucher (vale) card the merchant accepts.
 */
package com.fenlebex.repository.io.transaction.bines

/** productType is "C" for credit and "D" for debit. */
data class BinesResponse(
    val bin: String?,
    val issuingBank: String?,
    val productType: String?,
    val promotions: List<PromotionMsi>?,
    val isVale: Boolean?,
    val merchantSupportValeCard: Boolean?
)

/** code is the number of monthly instalments without interest. */
enum class PromotionMsi(val code: Int) {
    PROMOTION_3MSI(3),
    PROMOTION_6MSI(6),
    PROMOTION_9MSI(9),
    PROMOTION_12MSI(12),
    PROMOTION_18MSI(18),
    PROMOTION_24MSI(24)
}
