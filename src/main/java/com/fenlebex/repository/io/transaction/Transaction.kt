/*
 * A transaction as the payment backend records it, the reply that carries it, and its ticket.
 * They are Serializable, because the screens pass them in bundles.
 */
package com.fenlebex.repository.io.transaction

import java.io.Serializable
import java.math.BigDecimal

data class TransactionResponse(val transaction: Transaction?) : Serializable

/**
 * transStatus is the backend's final status: "A" approved, "NC" approved and not yet closed, "C"
 * closed, "D" declined, "F" failed, "R" reversed. responseCode is the issuer's two-character
 * code ("00" approves) and authCode its authorization number.
 */
data class Transaction(
    val transactionId: String?,
    val transStatus: String?,
    val responseCode: String?,
    val authCode: String?,
    val ticket: Ticket?,
    val pendingSignature: Boolean?,
    val amount: BigDecimal?,
    val tip: BigDecimal?,
    val cashBack: BigDecimal?,
    val transDate: String?,
    val terminalId: String?,
    val lastFourDigits: String?,
    val cardBin: String?
) : Serializable

data class Ticket(
    val ticketId: Long?,
    val paymentMethod: String?,
    val authResponseCode: String?
) : Serializable
