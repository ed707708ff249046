/*
 * Integer error codes kept as companion constants, so they can be read without an instance.
 */
package com.fenlebex.wpos6.transaction

class WposErrorCode {
    companion object {
        const val ERR_NO_NETWORK = 10000
        /**
         * Most codes run upward from 10000; the exceptions are noted below.
         */
        const val ERR_TRX_DECLINED = 10001
        const val ERR_TRX_VALES_NOT_ALLOWED = 10002
        const val ERR_NIP_TRIES_EXCEEDED = 10003
        const val ERR_REVERSE_TRX = 10004
        const val ERR_GENERAL = 10005
        const val ERR_CARD_REMOVED = 10006
        const val ERR_BLOCKED_CARD_BY_PIN_TRIES = 10008
        /**
         * This value is 1000, outside the 10000 range used by its neighbours.
         */
        const val ERR_CONTACTLESS_LIMIT_EXCEEDED = 1000
        const val ERR_GAC2 = 10009
        const val ERR_SERVER_TIMEOUT = 10010
        const val ERR_OPERATION_IN_PROGRESS = 10011
        const val ERR_TRX_CANCELED_KIOSK = 10012
        const val ERR_SERVER_TIMEOUT_HOST_TO_HOST = 10013

        /**
         * These three repeat the values in TransactionErrorCode, so both sets of constants must
         * change together.
         */
        const val TIME_OUT = 92
        const val FENLEBEX_TIME_OUT = 68
        const val COPAYMENT_TIME_OUT = 91
        const val ERR_SEL_APP_APDU_6283_APP_LOCK = 2104
    }
}
