/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): how the card reader
 * opened by openEmvCard reports the card presented, or an error (13: no card before the timeout).
 */
package com.wisepos.smartpos.cardreader

interface EmvCardListener {
    fun onError(code: Int)
    fun onMagCardDetected(magCardResponse: MagCardResponse)
    fun onIcDetected(atr: String)
    fun onRfCardDetected(rfCardResponse: RfCardResponse)
}
