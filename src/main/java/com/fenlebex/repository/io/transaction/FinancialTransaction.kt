/*
 * The financial movement the terminal posts to the payment backend: an "Auth" (sale), its
 * "Reverse", or a "Credit" that cancels an earlier sale. Also the card data, amounts and EMV tags
 * it carries.
 */
package com.fenlebex.repository.io.transaction

import java.math.BigDecimal

/**
 * Every field is optional, so each caller names only what its movement needs. crypto is the
 * DUKPT KSN the card data was encrypted under. transactionControlNumber is the client's own
 * number, "<epochMillis><terminalSerial>", by which the status is asked later. reverseType is
 * "NONE" on an Auth and a ReverseType name on a Reverse. originTransactionId names the sale a
 * Credit cancels.
 */
data class FinancialTransaction(
    val description: String? = null,
    val transactionType: String? = null,
    val capturePlan: String? = null,
    val card: Card? = null,
    val crypto: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val paymentMethod: Int? = null,
    val pendingSignature: Boolean? = null,
    val transactionPromotion: Int? = null,
    val terminalId: String? = null,
    val referenceNumber: String? = null,
    val total: Total? = null,
    val transactionControlNumber: String? = null,
    var reverseType: String? = null,
    val versionApp: String? = null,
    val platform: String? = null,
    val originTransactionId: String? = null
)

/**
 * A swiped card sends its encrypted tracks and cvv; a chip or contactless card sends its
 * encrypted EMV TLV in emvTags. entryMode is an EntryMode value.
 */
data class Card(
    val cvr: CVR? = null,
    val entryMode: Int? = null,
    val track1: String? = null,
    val track2: String? = null,
    val emvTags: EMVTags? = null,
    val cvv: String? = null
)

/** tags is the hex of the encrypted EMV TLV string. */
data class EMVTags(val tags: String?)

data class Total(
    val amount: BigDecimal?,
    val tip: BigDecimal?,
    val cashBack: BigDecimal?
)
