/*
 * Wraps one BER-TLV element as raw bytes and derives its tag, length and value from them on first
 * read, caching each. fromData encodes a hex tag, minimal length bytes and a value into a new
 * element. fromRawData slices one complete element out of a larger buffer at an offset and fills
 * the caches at once. The value is taken from the trailing bytes of data, so data must hold
 * exactly one element. The companion's hex and byte-array helpers serve both paths.
 */
package com.fenlebex.wpos6.utils

import java.util.Arrays
import java.util.Locale

class TLV {

    var tag: String? = null
        get() {
            // For an element built from raw bytes, the tag is the leading tag bytes as uppercase
            // hex, such as "9F1A" for 9F 1A 02 08 40. With no data it stays null.
            if (field != null) return field
            val tLen = getTLength(data, 0)
            field = bytes2HexString(data?.let { subBytes(it, 0, tLen) })
            return field
        }

    var length = -1
        get() {
            if (field > -1) return field
            val lLen: Int
            var vLen: Int
            val tLen = getTLength(data, 0)
            lLen = getLLength(data!!, tLen)
            // A one-byte short-form length is returned without being stored, so it is worked out
            // again on each read. Long forms are read big-endian and cached.
            if (lLen == 1) {
                return data!![tLen].toInt() and 0xFF
            }
            vLen = 0
            for (i in 1 until lLen) {
                vLen = vLen shl 8
                vLen = vLen or (data!![tLen + i].toInt() and 0xFF)
            }
            field = vLen
            return field
        }
        private set

    private var data: ByteArray? = null
    private var bytesCache: ByteArray? = null
    val isValid: Boolean
        get() = data != null

    val value: String?
        get() {
            return bytes2HexString(bytesValue ?: ByteArray(0))
        }

    val byteValue: Byte
        get() = bytesValue!![0]

    val rawData: ByteArray?
        get() = data

    val bytesValue: ByteArray?
        get() {
            if (bytesCache != null) return bytesCache
            val valueLength = length
            // The value is the last length bytes of data, which holds only when data is one
            // complete element.
            bytesCache = subBytes(data!!, data!!.size - valueLength, valueLength)
            return bytesCache
        }

    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        // Equality and hashing use the content of the raw bytes. An instance without data equals
        // only itself.
        return if (o !is TLV) false else if (data == null || o.data == null) false else Arrays.equals(data,
            o.data)
    }

    override fun hashCode(): Int {
        return if (data != null) Arrays.hashCode(data) else 0
    }

    override fun toString(): String {
        if (data == null) return super.toString()
        return bytes2HexString(data) ?: ""
    }

    companion object {
        private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
        private const val DIR = "6F,A5,BF0C,70,61,77"
        private const val LEN1 = "6F,4F"
        private val dirSet = HashSet<Int>()
        private val len1Set = HashSet<Int>()

        /**
         * Parses each comma-separated hex entry into an Int, so "BF0C" becomes 0xBF0C.
         */
        init {
            for (s in DIR.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                dirSet.add(Integer.parseInt(s, 16))
            }
            for (s in LEN1.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                len1Set.add(Integer.parseInt(s, 16))
            }
        }

        fun fromData(tagName: String?, value: ByteArray): TLV? {
            if (tagName == null) return null
            val tag = hexString2Bytes(tagName)
            val tlv = TLV()
            // The fields are set directly, so the getters never parse the newly built bytes.
            tlv.data = merage(tag, makeLengthData2(value.size), value)
            tlv.tag = tagName
            tlv.length = value.size
            tlv.bytesCache = value
            return tlv
        }

        fun fromRawData(data: ByteArray?, offset: Int): TLV? {
            if (data == null) return null
            // If the buffer ends before the declared length, subBytes cuts the slice off at the
            // end of the buffer.
            val len = getDataLength(data, offset)
            val tlv = TLV()
            tlv.data = subBytes(data, offset, len)
            // Reading these getters fills the tag, length and value caches at once.
            tlv.tag
            tlv.length
            tlv.bytesValue
            return tlv
        }

        private fun getTLength(data: ByteArray?, offset: Int): Int {
            // If the low five bits are all set (0x1F), the tag spans several bytes. A following
            // tag byte with its high bit set is followed by one more, giving 4, 3 or 2 bytes. For
            // 9F 1A 02, 0x1A has a clear high bit, so the tag is 2 bytes, whatever the length
            // byte after it holds.
            return if (data == null) 0 else if (data[offset].toInt() and 0x1F == 31) {
                if (data[offset + 1].toInt() and 0x80 == 128) { if (data[offset + 2].toInt() and 0x80 == 128) 4 else 3 } else 2
            } else 1
        }

        private fun getLLength(data: ByteArray, offset: Int): Int {
            // If the high bit is clear, the byte is the length itself. Otherwise its low seven
            // bits count the length bytes that follow, so 0x82 gives 3.
            return if (data[offset].toInt() and 0x80 == 0) 1 else (data[offset].toInt() and 0x7F) + 1
        }

        private fun getDataLength(data: ByteArray, offset: Int): Int {
            var offset = offset
            val tLen = getTLength(data, offset)
            offset += tLen
            val lLen = getLLength(data, offset)
            val vLen = calcValueLength(data, offset, lLen)
            return tLen + lLen + vLen
        }

        /**
         * The long form skips the first byte and reads the rest big-endian, so 82 01 2C gives
         * 0x012C, which is 300.
         */
        private fun calcValueLength(data: ByteArray, offset: Int, lLen: Int): Int {
            if (lLen == 1) {
                return data[offset].toInt() and 0xFF
            }
            var vLen = 0
            for (i in 1 until lLen) {
                vLen = vLen shl 8
                vLen = vLen or (data[offset + i].toInt() and 0xFF)
            }
            return vLen
        }

        private fun makeLengthData2(len: Int): ByteArray {
            // The long form keeps only the bytes from the first nonzero byte of the 4-byte
            // big-endian value. For 300, that value is 00 00 01 2C, validIndex is 2, and the
            // result is 82 01 2C.
            if (len > 127) {
                var validIndex = -1
                val lenData = intToBytes(len)
                for (i in lenData.indices) {
                    if (lenData[i] != 0.toByte()) {
                        validIndex = i
                        break
                    }
                }
                val lenresult = ByteArray(4 - validIndex + 1)
                lenresult[0] = (0x80 or (4 - validIndex).toByte().toInt()).toByte()
                System.arraycopy(lenData, validIndex, lenresult, 1, 4 - validIndex)
                return lenresult
            } else {
                val lenresult = ByteArray(1)
                lenresult[0] = len.toByte()
                return lenresult
            }
        }

        private fun hexToBytes(s: String): ByteArray {
            val hex = s.uppercase(Locale.getDefault())
            val len = hex.length / 2
            val bs = ByteArray(len)
            var ii = 0
            for (i in 0 until len) {
                var c = hex[ii++]
                // The input is uppercased first, so a-f and A-F both map to 10-15. Other
                // characters are not checked.
                var h = if (c <= '9') c - '0' else c - 'A' + 10
                h = h shl 4
                c = hex[ii++]
                h = if (c <= '9') h or (c - '0') else h or (c - 'A' + 10)
                bs[i] = h.toByte()
            }
            return bs
        }

        private fun bytesToHex(bs: ByteArray?): String? {
            if (bs == null) return null
            val cs = CharArray(bs.size * 2)
            var io = 0
            for (b in bs) {
                // Masking after the shift removes the sign extension. 0x9F is -97, -97 shr 4 is
                // -7, and -7 and 0xF is 9.
                cs[io++] = HEX_DIGITS[b.toInt() shr 4 and 0xF]
                cs[io++] = HEX_DIGITS[b.toInt() shr 0 and 0xF]
            }
            return String(cs)
        }

        fun bytes2HexString(b: ByteArray?): String? {
            return bytesToHex(b)
        }

        private fun intToBytes(i: Int): ByteArray {
            val bytes = ByteArray(4)
            for (k in bytes.indices) {
                bytes[k] = (i shr ((3 - k) shl 3) and 0xFF).toByte()
            }
            return bytes
        }

        fun merage(vararg data: ByteArray?): ByteArray {
            var len = 0
            for (d in data) {
                // A null part rejects the whole merge with IllegalArgumentException before
                // anything is copied.
                if (d == null) throw IllegalArgumentException("")
                len += d.size
            }
            val newData = ByteArray(len)
            len = 0
            for (d in data) {
                System.arraycopy(d, 0, newData, len, d!!.size)
                len += d.size
            }
            return newData
        }

        fun subBytes(data: ByteArray, offset: Int, len: Int): ByteArray? {
            var len = len
            // An offset outside data gives null. A negative or overrunning len is clamped to the
            // bytes left.
            if (offset < 0 || data.size <= offset) return null
            if (len < 0 || data.size < offset + len) {
                len = data.size - offset
            }
            val ret = ByteArray(len)
            System.arraycopy(data, offset, ret, 0, len)
            return ret
        }

        fun hexString2Bytes(data: String): ByteArray {
            var data = data
            // An odd-length string gets a trailing "0", so "9F1" becomes bytes 9F 10.
            if (data.length and 1 == 1) {
                data += "0"
            }
            return hexToBytes(data)
        }
    }
}
