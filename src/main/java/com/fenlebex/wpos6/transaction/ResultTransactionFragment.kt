/*
 * Bundle keys shared by the transaction result and refund fragments.
 */
package com.fenlebex.wpos6.transaction

const val ARG_ERROR_CODE = "param1"
const val ARG_TRX_RESULT = "param2"
const val ARG_TRX_TOTAL = "param3"
const val ARG_PINPAD_REFERENCE = "param4"
