/*
 * A flat sequence of sibling BER-TLV elements parsed from bytes or a hex string, looked up by tag.
 * It is not recursive: a template's children are parsed again from that element's bytesValue.
 * Null or empty input gives an empty list.
 */
package com.fenlebex.wpos6.utils

class TLVList private constructor(private val elements: List<TLV>) {

    /**
     * The first element whose tag is the given uppercase hex tag, such as "5A" or "9F12".
     */
    fun getTLV(tag: String): TLV? = elements.firstOrNull { it.tag == tag }

    companion object {
        fun fromBinary(data: ByteArray?): TLVList {
            val elements = mutableListOf<TLV>()
            var offset = 0
            // Each element is sliced out at the offset, which then moves past its raw bytes.
            while (data != null && offset < data.size) {
                val element = TLV.fromRawData(data, offset)?.takeIf { (it.rawData?.size ?: 0) > 0 } ?: break
                elements.add(element)
                offset += element.rawData!!.size
            }
            return TLVList(elements)
        }

        fun fromBinary(hex: String?): TLVList =
            fromBinary(hex?.takeIf { it.isNotEmpty() }?.let { TLV.hexString2Bytes(it) })
    }
}
