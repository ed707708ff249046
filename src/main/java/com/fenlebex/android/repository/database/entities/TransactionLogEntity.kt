/*
 * The transaction a log record belongs to: its control number, amount and date, then what became
 * of it (type, the card's last four digits and BIN, the movement type), its reference and the
 * response code.
 */
package com.fenlebex.android.repository.database.entities

data class TransactionLogEntity(
    val controlNumber: String,
    val amount: String,
    val date: Long,
    var transType: String,
    var lastFourDigits: String,
    var bin: String,
    var movementType: String,
    val referenceNumber: String,
    val responseCode: String
)
