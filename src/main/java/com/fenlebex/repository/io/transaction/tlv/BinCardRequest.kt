/*
 * The bank-data lookup of a chip or contactless card, which sends its encrypted EMV TLV and the
 * KSN it was encrypted under, and the bank data the backend answers.
 */
package com.fenlebex.repository.io.transaction.tlv

import com.fenlebex.repository.io.transaction.Card

data class BinCardRequest(val card: Card, val ksn: String)

/** Like BinesResponse, with each instalment plan listed as a code and whether it is activated. */
data class BinCardResponse(
    val bin: String?,
    val issuingBank: String?,
    val productType: String?,
    val promotions: List<BinPromotion>?,
    val isVale: Boolean?,
    val merchantSupportValeCard: Boolean?
)

/** code matches PromotionMsi.code. */
data class BinPromotion(val code: Int?, val activated: Boolean?)
