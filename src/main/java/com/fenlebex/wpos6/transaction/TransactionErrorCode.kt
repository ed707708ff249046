/*
 * Timeout codes, held as constants on a singleton object.
 */
package com.fenlebex.wpos6.transaction

object TransactionErrorCode {
    const val TIME_OUT = 92
    const val FENLEBEX_TIME_OUT = 68
    const val COPAYMENT_TIME_OUT = 91
}
