/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the options of one
 * transaction, made with the nested builder. The stand-in's kernel always goes online and never
 * waits, so it reads none of them.
 */
package com.wisepos.smartpos.transaction

class TransOption private constructor(
    val maxWaitingMs: Int,
    val forceOnline: Boolean,
    val skipPinVerification: Boolean,
    val supportSeePhoneStartTransAgain: Boolean
) {
    class TransOptionBuilder {
        private var maxWaitingMs = 0
        private var forceOnline = false
        private var skipPinVerification = false
        private var supportSeePhoneStartTransAgain = false

        fun setMaxWaitingMs(ms: Int) = apply { maxWaitingMs = ms }
        fun setForceOnline(force: Boolean) = apply { forceOnline = force }
        fun setSkipPinVerification(skip: Boolean) = apply { skipPinVerification = skip }
        fun setSupportSeePhoneStartTransAgain(support: Boolean) = apply { supportSeePhoneStartTransAgain = support }

        fun build() = TransOption(maxWaitingMs, forceOnline, skipPinVerification, supportSeePhoneStartTransAgain)
    }
}
