/*
 * Part of the payment backend's replacement (the server the repository services call, which can't
 * be had): reads the card behind a request. It decrypts the terminal's encrypted EMV TLV or track,
 * takes the PAN from it, and looks its BIN up in the replacement's small BIN table.
 */
package paymentbackend

import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A row of the BIN table: msiMonths are the instalment plans the issuer offers on the card. */
internal class BinEntry(
    val prefix: String,
    val issuer: String,
    val productType: String,
    val msiMonths: List<Int>,
    val vale: Boolean
)

internal object CardData {

    /** The setting with the base derivation key, as hex. */
    private const val BDK_PROPERTY = "wpos.bdk"
    private const val DEFAULT_BDK = "0123456789ABCDEFFEDCBA9876543210"

    /** The longest matching prefix wins. */
    val binTable = listOf(
        BinEntry("411111", "BBVA", "C", listOf(3, 6, 9, 12), vale = false),
        BinEntry("555555", "BANAMEX", "C", listOf(3, 6, 12, 18, 24), vale = false),
        BinEntry("378282", "AMEX", "C", listOf(3, 6, 9, 12, 18), vale = false),
        BinEntry("476173", "SANTANDER", "D", emptyList(), vale = false),
        BinEntry("606061", "VALES DESPENSA", "D", emptyList(), vale = true)
    )

    fun binOf(pan: String): BinEntry? =
        binTable.filter { pan.startsWith(it.prefix) }.maxByOrNull { it.prefix.length }

    /**
     * The terminal encrypts with 3DES-CBC (PKCS5 padding, zero IV) under a key derived for each
     * KSN: the first 24 bytes of HMAC-SHA256 keyed with the BDK over the KSN's ASCII hex text.
     * Returns the UTF-8 text it encrypted, or null when the data does not decrypt.
     */
    fun decrypt(cipherHex: String, ksn: String): String? = runCatching {
        val bdk = hex(System.getProperty(BDK_PROPERTY) ?: DEFAULT_BDK)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(bdk, "HmacSHA256"))
        val key = mac.doFinal(ksn.toByteArray(StandardCharsets.US_ASCII)).copyOf(24)
        val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "DESede"), IvParameterSpec(ByteArray(8)))
        String(cipher.doFinal(hex(cipherHex)), StandardCharsets.UTF_8)
    }.getOrNull()

    /** The PAN in tag 5A (less its F padding), or else before the separator of tag 57. */
    fun panFromTlv(tlvHex: String): String? {
        val tags = HashMap<String, String>()
        readTlv(tlvHex.uppercase(), tags)
        tags["5A"]?.let { return it.trimEnd('F').ifEmpty { null } }
        return tags["57"]?.substringBefore('D')?.ifEmpty { null }
    }

    /** Track 2 as ";PAN=YYMM…?" (sentinels optional, "D" also accepted as separator). */
    fun panFromTrack2(track: String): String? =
        track.trim().removePrefix(";").takeWhile { it.isDigit() }.ifEmpty { null }

    /** BER-TLV: multi-byte tags, short and long lengths; constructed tags are read into. */
    private fun readTlv(hex: String, into: MutableMap<String, String>) {
        var i = 0
        fun byteAt(at: Int) = hex.substring(at, at + 2).toInt(16)
        while (i + 4 <= hex.length) {
            val tagStart = i
            var b = byteAt(i)
            i += 2
            if (b and 0x1F == 0x1F) {
                do { b = byteAt(i); i += 2 } while (b and 0x80 != 0)
            }
            val tag = hex.substring(tagStart, i)
            var length = byteAt(i)
            i += 2
            if (length > 0x80) {
                val count = length and 0x7F
                length = hex.substring(i, i + 2 * count).toInt(16)
                i += 2 * count
            }
            if (i + 2 * length > hex.length) return
            val value = hex.substring(i, i + 2 * length)
            i += 2 * length
            if (byteAt(tagStart) and 0x20 != 0) readTlv(value, into) else into[tag] = value
        }
    }

    private fun hex(text: String): ByteArray =
        ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}
