/*
 * Holds the card transaction screen state: the binding data plus a mutable next intent that
 * defaults to NoIntent.
 */
package com.fenlebex.wpos6.transaction

import com.fenlebex.wpos6.mvi.ViewState

data class CardTransactionViewState(
    val dataBinding: CardTransactionBinding = CardTransactionBinding(),
    var nextIntent: CardTransactionIntent = CardTransactionIntent.NoIntent
) : ViewState()
