/*
 * Lists the card entry modes, each with a fixed integer code.
 */
package com.fenlebex.wpos6.transaction

enum class EntryMode(value: Int) {
    ICC(1),
    MAG(4),
    NFC(2);

    /**
     * Exposes the constructor code, so NFC.value is 2.
     */
    val value = value

}
