/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): where the on-screen PIN
 * keyboard is: the whole keyboard, its function keys and its digit keys 0 to 9. The stand-in's
 * pinpad takes the PINs from the run's settings, so it doesn't read them.
 */
package com.wisepos.smartpos.pinpad

class PinpadRegion {
    var keyboardRegion: KeyRegion? = null
    var funcKeyList: List<KeyRegion> = emptyList()
    var numKeyList: List<KeyRegion> = emptyList()
}
