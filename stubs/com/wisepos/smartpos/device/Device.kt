/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the terminal itself. It
 * has no speaker here, so a beep does nothing; its serial number is the setting wpos.serial.
 */
package com.wisepos.smartpos.device

class Device internal constructor() {
    fun beep(mode: Int, durationMs: Int) {
    }

    val serialNumber: String
        get() = System.getProperty("wpos.serial", "SN0000000001")
}
