/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the key manager. Its
 * DUKPT-style contract is the one the payment backend's replacement decrypts with:
 *   the KSN is 20 hex digits (80 bits), at first the setting wpos.ksn (default
 *   FFFF9876543210E00000); dukptIncreaseKsn adds 1 to its transaction counter, the low 21 bits;
 *   the key of the current KSN is the first 24 bytes of HMAC-SHA256 keyed with the BDK (setting
 *   wpos.bdk, hex, default 0123456789ABCDEFFEDCBA9876543210) over the KSN as its ASCII hex text;
 *   encryptData is DESede/CBC/PKCS5Padding with that key and the IV given.
 * setKeySetIdentifier selects the key set; the stand-in has one, so it only records the name.
 */
package com.wisepos.smartpos.keymanager

import java.math.BigInteger

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeyManager internal constructor() {
    private var keySetIdentifier = ""
    private var ksn: BigInteger? = null

    fun setKeySetIdentifier(id: String) {
        keySetIdentifier = id
    }

    @Synchronized
    fun dukptGetKsn(keyIndex: Int): String = "%020X".format(currentKsn())

    @Synchronized
    fun dukptIncreaseKsn(key: Int) {
        val current = currentKsn()
        ksn = current.andNot(COUNTER).or(current.and(COUNTER).add(BigInteger.ONE).and(COUNTER))
    }

    /** Encrypts dataLen bytes of data (cryptMode 1, key 1, DUKPT data key 2, CBC mode 3). */
    @Synchronized
    fun encryptData(
        cryptMode: Int,
        keyIdx: Int,
        keyType: Int,
        data: ByteArray,
        dataLen: Int,
        iv: ByteArray,
        ivLen: Int,
        mode: Int
    ): ByteArray {
        val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(currentKey(), "DESede"), IvParameterSpec(iv, 0, ivLen))
        return cipher.doFinal(data, 0, dataLen)
    }

    /** The 24-byte key of the current KSN. */
    @Synchronized
    internal fun currentKey(): ByteArray {
        val bdk = System.getProperty("wpos.bdk", "0123456789ABCDEFFEDCBA9876543210")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(bdk.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "HmacSHA256"))
        return mac.doFinal(dukptGetKsn(1).toByteArray(Charsets.US_ASCII)).copyOf(24)
    }

    private fun currentKsn(): BigInteger =
        ksn ?: BigInteger(System.getProperty("wpos.ksn", "FFFF9876543210E00000"), 16).also { ksn = it }

    private companion object {
        val COUNTER: BigInteger = BigInteger.ONE.shiftLeft(21).subtract(BigInteger.ONE)
    }
}
