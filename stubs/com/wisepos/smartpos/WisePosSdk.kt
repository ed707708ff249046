/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the entry point that
 * hands out the terminal's services (device, card reader, EMV transaction kernel, key manager,
 * pinpad, printer). initPosSdk starts them; the run's setting wpos.device=absent makes the start
 * fail, as on a host without the terminal. Every setting of the stand-in is a Java system property
 * read when it is used (see the README).
 */
package com.wisepos.smartpos

import com.wisepos.smartpos.cardreader.CardReader
import com.wisepos.smartpos.device.Device
import com.wisepos.smartpos.keymanager.KeyManager
import com.wisepos.smartpos.pinpad.Pinpad
import com.wisepos.smartpos.printer.Printer
import com.wisepos.smartpos.transaction.TransProcess

class WisePosSdk private constructor() {
    val device = Device()
    val transProcess = TransProcess()
    val cardReader = CardReader(transProcess)
    val keyManager = KeyManager()
    val pinpad = Pinpad(transProcess, keyManager)

    /** Set once the services are started; until then there is no printer to hand out. */
    @Volatile
    private var printer: Printer? = null

    /**
     * Starts the terminal's services. Throws WisePosException when the terminal is not there
     * (setting wpos.device=absent); a later call tries again.
     */
    @Throws(WisePosException::class)
    fun initPosSdk() {
        if (System.getProperty("wpos.device", "present") == "absent") {
            printer = null
            throw WisePosException("terminal service not available")
        }
        if (printer == null) printer = Printer()
    }

    fun getPrinter(): Printer? = printer

    companion object {
        private val instance = WisePosSdk()

        @JvmStatic
        fun getInstance(): WisePosSdk = instance
    }
}
