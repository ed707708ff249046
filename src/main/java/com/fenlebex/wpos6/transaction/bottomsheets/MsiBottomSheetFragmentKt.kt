/*
 * Bundle keys that newInstance writes and getArgs reads.
 */
@file:JvmName("MsiBottomSheetFragmentKt")

package com.fenlebex.wpos6.transaction.bottomsheets

const val ARG_MSI_MODEL = "argMsiModel"

const val ARG_TOTAL = "argTotal"
