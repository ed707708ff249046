/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): a swiped card's tracks
 * as plain ASCII bytes (track 2 as PAN=YYMM<service code>…, with no sentinels), and the track 2
 * read status, 0 when good. The reader fills an instance the caller passes in.
 */
package com.wisepos.smartpos.cardreader

class MagCardResponse {
    var track1Data: ByteArray = ByteArray(0)
    var track2Data: ByteArray = ByteArray(0)
    var track2Status: Int = 0
}
