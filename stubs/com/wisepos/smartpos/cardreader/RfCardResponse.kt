/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): what the reader reports
 * when a contactless card is tapped. The library reads nothing from it.
 */
package com.wisepos.smartpos.cardreader

class RfCardResponse internal constructor()
