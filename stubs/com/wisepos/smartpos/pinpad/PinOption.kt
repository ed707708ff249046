/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the options of one PIN
 * entry. The stand-in's pinpad keeps at most maxPinLength digits of an entry.
 */
package com.wisepos.smartpos.pinpad

class PinOption {
    var maxPinLength = 12
    var isRandomKeyPad = false
    private var beepWhenPressKey = true
    private var optZeroPinLen = 0

    fun setBeepWhenPressKey(beep: Boolean) {
        beepWhenPressKey = beep
    }

    fun setOptZeroPinLen(len: Int) {
        optZeroPinLen = len
    }
}
