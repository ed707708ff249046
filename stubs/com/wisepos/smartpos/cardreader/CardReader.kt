/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the card reader. The
 * card of the run's settings is presented as soon as the reader opens; with no card the reader
 * waits its timeout. Ending the transaction stops that wait; the EMV kernel (TransProcess)
 * reports the card.
 */
package com.wisepos.smartpos.cardreader

import com.wisepos.smartpos.transaction.TransProcess

class CardReader internal constructor(private val kernel: TransProcess) {
    /** cardTypes is a mask of the interfaces to open: 1 chip, 2 contactless, 4 stripe. */
    fun openEmvCard(cardTypes: Int, timeoutMs: Int, listener: EmvCardListener) {
        kernel.presentCard(cardTypes, timeoutMs, listener)
    }

    fun cancelOperation() {
    }

    /** Reads the presented card's stripe into response; 0 when read. */
    fun readMagCardAfterRfFail(response: MagCardResponse): Int {
        val card = PresentedCard.presented() ?: return -1
        card.fill(response)
        return 0
    }
}
