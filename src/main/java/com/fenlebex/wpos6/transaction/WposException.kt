/*
 * String constants held in a companion object, so callers need no instance.
 */
package com.fenlebex.wpos6.transaction

class WposException {
    companion object {
        /**
         * Each value is a plain name string, compared as text wherever it is used.
         */
        const val VALES_NOT_ALLOWED_EXCEPTION = "ValeCardNotSupportedByMccStoreBranchException"
        const val CHANGE_PAYMENT_METHOD_EXCEPTION = "ChangePaymentMethodException"
        const val NO_NETWORK_EXCEPTION = "NoNetworkException"
    }
}
