/*
 * The coded values a financial transaction carries: entry mode, cardholder verification, payment
 * method, promotion (months without interest), reversal reason and final status.
 */
package com.fenlebex.repository.io.transaction

/** ISO 8583 point-of-service entry modes. */
enum class EntryMode(val value: Int) {
    CHIP(5),
    MSR(90),
    CONTACTLESS(7),
    CONTACTLESS_MAGSTRIPE(91)
}

/** How the cardholder was verified. */
enum class CVR {
    SIGNATURE,
    OFFLINE_PIN,
    WITHOUT_AUTHENTICATION
}

enum class PaymentMethod(val value: Int) {
    CARD(1)
}

/** transIdentifier is the number of monthly instalments without interest; 0 is a single charge. */
enum class Promotion(val transIdentifier: Int) {
    A_NORMAL(0),
    A_3MSI(3),
    A_6MSI(6),
    A_9MSI(9),
    A_12MSI(12),
    A_18MSI(18)
}

/** Why a reversal is sent; its name goes in FinancialTransaction.reverseType. */
enum class ReverseType {
    TIMEOUT,
    TIMEOUT_TO_HOST,
    EMV_FAILED,
    RETURN_GAC2_DECLINED,
    RETURN_TRANS_TERMINATED
}

/** The statuses that count as approved. */
enum class TransStatus {
    A,
    NC,
    C;

    companion object {
        /** Null for any other status, such as "D" or "R". */
        fun fromString(status: String): TransStatus? = entries.firstOrNull { it.name == status }
    }
}
