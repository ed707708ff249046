package com.fenlebex.wpos6.transaction.pinpad

/**
 * Intent extra key for the amount to pay.
 */
const val ARG_TOTAL = "argTotal"
