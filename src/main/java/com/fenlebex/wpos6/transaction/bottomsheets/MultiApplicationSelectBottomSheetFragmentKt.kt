/*
 * Holds the bundle key shared by the fragment's argument writer and reader.
 */
@file:JvmName("MultiApplicationSelectBottomSheetFragmentKt")

package com.fenlebex.wpos6.transaction.bottomsheets

const val ARG_CANDIDATE_APP_DATA_TLV_LIST = "candidateAppDataTlvList"
