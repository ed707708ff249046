/*
 * What a caller asks of a card transaction: the amount and tip, its own description, reference,
 * app version and platform, the ways a card may be read, who integrates it, whether it is a sale
 * or a refund, and the coupons to redeem.
 */
package com.fenlebex.commons.contract.transactional

import com.fenlebex.repository.io.IntegratorType

import java.math.BigDecimal

data class CardTransactionArgs(
    val amount: BigDecimal,
    val tip: BigDecimal = BigDecimal.ZERO,
    val description: String? = null,
    val externalId: String? = null,
    val versionApp: String? = null,
    val platform: String? = null,
    val entryModes: Set<EntryMode> = EntryMode.values().toSet(),
    val integratorType: IntegratorType? = null,
    val terminalTransactionType: TerminalTransactionType? = null,
    val coupons: ArrayList<String>? = null
)
