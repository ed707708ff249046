/*
 * The EMV data the terminal is given and gives back: the configuration XML read into TLV entries,
 * and TLV lists parsed from the kernel's hex.
 */
package com.fenlebex.wpos6.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmvDataTest {
    @Test
    fun aConfigurationWithAPlainRootAndALongValueIsRead() {
        val key = "AB".repeat(300)
        val xml = """<emv><section name="Revocation Capks"><map><item key="rid_9F06" value="A000000003" />""" +
            """<item key="modulus_DF02" value="$key" /></map></section></emv>"""

        assertEquals(listOf("9F0605A000000003DF0282012c$key"), SAXParserUtils.getRevocationCapkList(xml.byteInputStream()))
    }

    @Test
    fun aTwoByteTagWithALongLengthIsParsed() {
        val list = TLVList.fromBinary("9F108180" + "AB".repeat(128) + "5A084761739001010010")

        assertEquals(128, list.getTLV("9F10")?.length)
        assertEquals("4761739001010010", list.getTLV("5A")?.value)
    }
}
