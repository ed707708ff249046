/*
 * Reads the outcome of a host response: whether it approved the sale (status A, NC or C), whether
 * a decline came from the issuer, and whether the host answered with a decline at all.
 */
package com.fenlebex.wpos6.utils

import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse

class Validator {

    fun isValidSuccessTransStatus(transactionResponse: TransactionResponse?): Boolean =
        TransStatus.fromString(transactionResponse?.transaction?.transStatus ?: "") != null

    /**
     * True when no host decline stands behind the outcome: no response, no response code, or an
     * approval that the card then refused.
     */
    fun isNotIssuerDecline(transactionResponse: TransactionResponse?): Boolean =
        transactionResponse?.transaction?.responseCode == null || isValidSuccessTransStatus(transactionResponse)

    /**
     * True when the host answered and did not approve, so there is nothing to reverse.
     */
    fun isTransactionDeclined(transactionResponse: TransactionResponse?): Boolean =
        transactionResponse?.transaction?.transStatus != null && !isValidSuccessTransStatus(transactionResponse)
}
