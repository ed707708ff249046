/*
 * The ways a card can be read: magnetic stripe, chip (ICC) and contactless (NFC).
 */
package com.fenlebex.commons.contract.transactional

enum class EntryMode {
    MAG,
    ICC,
    NFC
}
