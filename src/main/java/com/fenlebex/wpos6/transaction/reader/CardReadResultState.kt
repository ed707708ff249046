/*
 * Closed set of outcomes a card read can report; most are data-free singletons, while the
 * magnetic-stripe and application-selection cases carry the swipe response or a list of strings.
 */
package com.fenlebex.wpos6.transaction.reader

import com.wisepos.smartpos.cardreader.MagCardResponse

/**
 * Being sealed, a when over these states can be exhaustive.
 */
sealed class CardReadResultState : WposResultState() {
    object CardReadFailed : CardReadResultState()
    object CardReadUseChip : CardReadResultState()
    object LowBattery : CardReadResultState()
    object TimeOut : CardReadResultState()
    object CardBlocked : CardReadResultState()
    object ChipInsertAction : CardReadResultState()
    object RequestContactlessProcess : CardReadResultState()
    object RefundReadAction : CardReadResultState()
    data class MagneticStripeAction(val magCardResponse: MagCardResponse) : CardReadResultState()
    data class ShowSelectApplicationDialog(val candidateAppDataTlvList: List<String>) : CardReadResultState()
}
