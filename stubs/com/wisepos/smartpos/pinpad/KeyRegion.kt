/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): one key of the on-screen
 * PIN keyboard, as a screen rectangle in pixels, and its type (0 keyboard, 1 OK, 2 clear,
 * 3 delete, 4 cancel, 5 digit).
 */
package com.wisepos.smartpos.pinpad

class KeyRegion(val left: Int, val top: Int, val right: Int, val bottom: Int, val keyType: Int)
