/*
 * Lists the card entry modes, each with a fixed integer code.
 */
package com.fenlebex.wpos6.transaction

/**
 * value exposes the constructor code, so NFC.value is 2.
 */
enum class EntryMode(val value: Int) {
    ICC(1),
    MAG(4),
    NFC(2)
}
