/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the card the run
 * presents to the reader, made from the run's settings when the reader opens.
 *   wpos.card      chip | contactless | swipe | none (no card: the reader times out); default chip
 *   wpos.pan       the card number; default 4761739001010010
 *   wpos.track2    PAN=YYMM<service code><discretionary>; default from the PAN, expiry 2812 and
 *                  service code 201 (101 for a swiped card, so that it isn't sent to the chip)
 *   wpos.track1    default from the PAN and track 2
 *   wpos.aid       the card's applications, comma-separated AIDs; default A0000000031010
 *   wpos.tlv       more chip data as concatenated TLVs, overriding the defaults, e.g. a CVM list
 *                  8E (first rule: 42 online PIN, 41 offline PIN, 1E signature, 1F no CVM), the
 *                  PIN try counter 9F17, 9F6E; an empty one (5A00) leaves that tag off the card
 *   wpos.cardpin   the card's own PIN, checked offline; default 1234
 *   wpos.track2Status  the stripe reader's track 2 status, 0 when read well; default 0
 */
package com.wisepos.smartpos.cardreader

import com.wisepos.smartpos.transaction.parseTlv

import java.time.YearMonth

internal class PresentedCard private constructor(
    val type: Int,
    val track1: String,
    val track2: String,
    val aids: List<String>,
    /** The chip's data, read by the kernel after application selection. */
    val records: Map<String, String>,
    val pin: String
) {
    fun fill(response: MagCardResponse) {
        response.track1Data = track1.toByteArray()
        response.track2Data = track2.toByteArray()
        response.track2Status = setting("track2Status", "0").toInt()
    }

    companion object {
        const val CHIP = 1
        const val CONTACTLESS = 2
        const val SWIPE = 4

        private fun setting(name: String, default: String): String =
            System.getProperty("wpos.$name", default)

        /** The card now at the reader, or null when none is presented. */
        fun presented(): PresentedCard? {
            val type = when (setting("card", "chip")) {
                "chip" -> CHIP
                "contactless" -> CONTACTLESS
                "swipe" -> SWIPE
                else -> return null
            }
            val pan = setting("pan", "4761739001010010")
            val serviceCode = if (type == SWIPE) "101" else "201"
            val track2 = setting("track2", "$pan=2812${serviceCode}1234567890")
            val afterSeparator = track2.substringAfter('=')
            val track1 = setting("track1", "B$pan^PUBLICO/TARJETA^${afterSeparator}000")
            val expiry = YearMonth.of(2000 + afterSeparator.substring(0, 2).toInt(), afterSeparator.substring(2, 4).toInt())
            // Odd-length numbers are padded with F to whole bytes.
            val records = linkedMapOf(
                "5A" to if (pan.length % 2 == 0) pan else pan + "F",
                "57" to track2.replace('=', 'D').let { if (it.length % 2 == 0) it else it + "F" },
                "5F24" to "%02d%02d%02d".format(expiry.year % 100, expiry.monthValue, expiry.atEndOfMonth().dayOfMonth),
                "5F34" to "01",
                "82" to "1980",
                "8E" to "000000000000000042031E031F00",
                "9F17" to "03"
            )
            records.putAll(parseTlv(setting("tlv", "")))
            records.values.removeAll { it.isEmpty() }
            return PresentedCard(
                type,
                track1,
                track2,
                setting("aid", "A0000000031010").uppercase().split(',').map(String::trim),
                records,
                setting("cardpin", "1234")
            )
        }
    }
}
