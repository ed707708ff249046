/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the PIN pad. Each entry
 * is keyed in from the run's setting wpos.pin (see TransProcess), on the caller's thread: the
 * digit labels, one key event per digit and OK, then the result. An offline PIN (pinType 2) is
 * checked by the card; an online PIN (pinType 1) is kept for the PIN block.
 */
package com.wisepos.smartpos.pinpad

import com.wisepos.smartpos.keymanager.KeyManager
import com.wisepos.smartpos.transaction.TransProcess

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Pinpad internal constructor(private val kernel: TransProcess, private val keyManager: KeyManager) {
    fun startPinInput(pinType: Int, option: PinOption?, region: PinpadRegion?, listener: PinInputListener) {
        val pin = kernel.nextPinEntry().take(option?.maxPinLength ?: 12)
        listener.onStartPinInput("0123456789")
        for (n in 1..pin.length) listener.onKeyEvent(n, 5)
        listener.onKeyEvent(pin.length, 1)
        if (pinType == 2) {
            listener.onPinResult(0, kernel.verifyOfflinePin(pin))
        } else {
            kernel.enteredPin = pin
            listener.onPinResult(0, 0)
        }
    }

    /**
     * The online PIN's ISO 9564 format 0 block (PIN field XOR the 12 PAN digits before the check
     * digit), encrypted with the key manager's current key, into outBlock; its length into outLen.
     */
    fun getPinBlock(
        keyIdx: Int,
        format: Int,
        mode: Int,
        keyType: Int,
        pan: String,
        extra: ByteArray?,
        extraLen: Int,
        outBlock: ByteArray,
        outLen: IntArray
    ) {
        val pin = kernel.enteredPin
        val pinField = ("0" + pin.length.toString(16) + pin).padEnd(16, 'F')
        val panField = pan.filter(Char::isDigit).dropLast(1).takeLast(12).padStart(16, '0')
        val block = ByteArray(8) { i ->
            (pinField.substring(2 * i, 2 * i + 2).toInt(16) xor panField.substring(2 * i, 2 * i + 2).toInt(16)).toByte()
        }
        val cipher = Cipher.getInstance("DESede/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyManager.currentKey(), "DESede"))
        cipher.doFinal(block).copyInto(outBlock)
        outLen[0] = 8
    }
}
