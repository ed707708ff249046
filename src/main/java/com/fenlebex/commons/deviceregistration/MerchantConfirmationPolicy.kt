/*
 * Whether the merchant must confirm the store the backend assigns to the terminal before the
 * terminal registers with it. It travels to the activation screen as its name.
 */
package com.fenlebex.commons.deviceregistration

enum class MerchantConfirmationPolicy {
    /** The screen shows the store and branch; the terminal registers only once the merchant confirms. */
    REQUIRED,

    /** The terminal registers with the store assigned to it without asking. */
    NOT_REQUIRED;

    companion object {
        /** The policy with that name; REQUIRED, the safe choice, when the value is null or unknown. */
        fun fromValue(value: String?): MerchantConfirmationPolicy =
            entries.firstOrNull { it.name == value } ?: REQUIRED
    }
}
