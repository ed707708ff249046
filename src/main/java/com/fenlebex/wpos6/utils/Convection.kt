/*
 * Converts between hex strings, byte arrays and ints: digit pairs become bytes, bytes become two
 * upper-case digits each, and an int splits into four bytes.
 */
package com.fenlebex.wpos6.utils

import java.util.Locale

/**
 * 用于格式转换的工具类
 * */
object Convection {
    private fun charToByte(c: Char): Byte {
        // Position in the hex alphabet is the digit's value, so 'A' gives 10.
        return "0123456789ABCDEF".indexOf(c).toByte()
    }

    fun hexString2Bytes(hexString: String?): ByteArray? {
        if (hexString == null || hexString == "") return null
        val hexStr = hexString.uppercase(Locale.getDefault())
        val len = hexStr.length / 2
        val hexChars = hexStr.toCharArray()
        val bytes = ByteArray(len)
        for (i in 0..<len) {
            val pos = i * 2
            // The first digit fills the high four bits: "1F" gives 1 shl 4 or 15 = 31.
            bytes[i] = (charToByte(hexChars[pos]).toInt() shl 4 or charToByte(hexChars[pos + 1]).toInt()).toByte()
        }
        return bytes
    }

    @JvmOverloads
    fun byte2HexStr(src: ByteArray?, len: Int? = src?.size): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) return null
        // With len null the loop runs zero times and an empty string is returned; a len above the
        // size is clamped, so len 99 on three bytes converts all three.
        var myLen = len ?: 0
        if (len != null && len > src.size) myLen = src.size
        for (i in 0..<myLen) {
            // Masking with 0xFF stops negative bytes from being sign-extended, so -1 becomes "FF".
            val v = src[i].toInt() and 0xFF
            var hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            hv = hv.uppercase(Locale.getDefault())
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    fun bytes2HexString(b: ByteArray): String {
        var ret = ""
        for (i in b.indices) {
            var hex = Integer.toHexString(b[i].toInt() and 0xFF)
            if (hex.length == 1) {
                hex = "0" + hex
            }
            hex = hex.uppercase(Locale.getDefault())
            ret += hex
        }
        return ret
    }

    /**
     * Int → byte 数组
     */
    fun int2Bytes(value: Int): ByteArray {
        val src = ByteArray(4)
        // Least significant byte goes first: 0x12345678 gives 78 56 34 12.
        src[3] = ((value shr 24) and 0xFF).toByte()
        src[2] = ((value shr 16) and 0xFF).toByte()
        src[1] = ((value shr 8) and 0xFF).toByte()
        src[0] = (value and 0xFF).toByte()
        return src
    }
}
