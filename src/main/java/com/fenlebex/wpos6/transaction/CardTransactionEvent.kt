/*
 * Defines card transaction events; selecting an application carries a TLV string and its index.
 */
package com.fenlebex.wpos6.transaction

sealed class CardTransactionEvent {
    data class OnApplicationSelected(val tlv: String, val index: Int) : CardTransactionEvent()
}
