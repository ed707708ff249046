/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the BER-TLV hex helpers
 * its kernel and card share. Tags and values are kept as upper-case hex.
 */
package com.wisepos.smartpos.transaction

/** Splits a concatenation of TLVs ("9F02060000000012349C0100") into tag → value. */
internal fun parseTlv(hex: String?): Map<String, String> {
    val s = hex?.uppercase() ?: return emptyMap()
    val out = LinkedHashMap<String, String>()
    var i = 0
    while (i < s.length) {
        val tag = tagAt(s, i)
        i += tag.length
        var len = s.substring(i, i + 2).toInt(16)
        i += 2
        // A first length byte 81 or 82 says how many length bytes follow.
        if (len and 0x80 != 0) {
            val n = (len and 0x7F) * 2
            len = s.substring(i, i + n).toInt(16)
            i += n
        }
        // A compressed numeric value (cn, such as the PAN in 5A) short of its length is padded
        // on the right with F.
        out[tag] = s.substring(i, minOf(i + len * 2, s.length)).padEnd(len * 2, 'F')
        i += len * 2
    }
    return out
}

/** Splits a concatenation of tags ("DF812957845A") into the tags. */
internal fun splitTags(tags: String): List<String> {
    val s = tags.uppercase()
    val out = ArrayList<String>()
    var i = 0
    while (i < s.length) {
        val tag = tagAt(s, i)
        out.add(tag)
        i += tag.length
    }
    return out
}

/** One TLV: tag, BER length and value, all hex. */
internal fun tlv(tag: String, value: String): String {
    val n = value.length / 2
    val len = when {
        n < 0x80 -> "%02X".format(n)
        n < 0x100 -> "81%02X".format(n)
        else -> "82%04X".format(n)
    }
    return tag + len + value
}

/**
 * A tag is one byte, or more when the low five bits of the first are all set; each further byte
 * with its high bit set is followed by one more (DF 81 29).
 */
private fun tagAt(s: String, start: Int): String {
    var end = start + 2
    if (s.substring(start, end).toInt(16) and 0x1F == 0x1F) {
        while (s.substring(end, end + 2).toInt(16) and 0x80 != 0) end += 2
        end += 2
    }
    return s.substring(start, end)
}
