/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): how the pinpad reports a
 * PIN entry: the digit labels of its keys, each key pressed, then the result (errCode 0 when a PIN
 * was entered; sw1sw2 the card's answer to an offline PIN: 9000 right, 63Cx wrong with x tries
 * left, 63C0 none left; 0 for an online PIN).
 */
package com.wisepos.smartpos.pinpad

abstract class PinInputListener {
    abstract fun onStartPinInput(s: String)
    abstract fun onKeyEvent(pinLength: Int, type: Int)
    abstract fun onPinResult(errCode: Int, sw1sw2: Int)
}
