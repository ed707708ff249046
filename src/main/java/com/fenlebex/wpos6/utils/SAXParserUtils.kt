/*
 * Parses an XML document of "map" entries into seven string lists, one per named section, and
 * returns each list through its own getter. A getter parses only while its own list is empty, but
 * a single parse fills every section it finds, so one call usually loads all seven lists from one
 * stream. sax2xml walks the pull-parser events. A section element sets the shared type and clears
 * that section's list. Two-attribute elements inside a "map" append a hex tag-length-value string
 * to temp, and closing the "map" files temp under the current type. The lists and type belong to
 * this object and persist between calls.
 */
package com.fenlebex.wpos6.utils

import android.util.Log
import android.util.Xml
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

object SAXParserUtils {

    @Throws(Exception::class)
    fun getAidList(inputStream: InputStream): List<String> {
        // The stream is read only when this list is empty. If the section is missing from the XML
        // or has no entries, the list stays empty, so every call parses the stream passed in
        // again.
        if (list_aid.size == 0) {
            sax2xml(inputStream)
        }
        // Returns the backing list itself, so a later parse that clears and refills it changes
        // what the caller holds.
        return list_aid
    }

    @Throws(Exception::class)
    fun getCapkList(inputStream: InputStream): List<String> {
        if (list_capk.size == 0) {
            sax2xml(inputStream)
        }
        return list_capk
    }

    @Throws(Exception::class)
    fun getRevocationCapkList(inputStream: InputStream): List<String> {
        if (list_re_capk.size == 0) {
            sax2xml(inputStream)
        }
        return list_re_capk
    }

    @Throws(Exception::class)
    fun getBlacklistPan(inputStream: InputStream): List<String> {
        if (list_pan_black.size == 0) {
            sax2xml(inputStream)
        }
        return list_pan_black
    }

    @Throws(Exception::class)
    fun getPidList(inputStream: InputStream): List<String> {
        if (list_pid.size == 0) {
            sax2xml(inputStream)
        }
        return list_pid
    }

    @Throws(Exception::class)
    fun getDrlList(inputStream: InputStream): List<String> {
        if (list_drl.size == 0) {
            sax2xml(inputStream)
        }
        return list_drl
    }

    @Throws(Exception::class)
    fun getDefaultParameters(inputStream: InputStream): List<String> {
        if (list_default_parameters.size == 0) {
            sax2xml(inputStream)
        }
        return list_default_parameters
    }

    private val TAG = SAXParserUtils::class.java.simpleName

    private const val TAG_AID = "AID Parameters"
    private const val TAG_CAPK = "PublicKeys"
    private const val TAG_RE_CAPK = "Revocation Capks"
    private const val TAG_PAN_BLACK = "PAN Blacklists"
    private const val TAG_PID = "PIDList"
    private const val TAG_DRL = "DRLList"
    private const val TAG_DEFAULT_PARAMETERS = "Default Parameters"

    /**
     * Each list holds one hex string per "map" entry, in document order, for the section whose
     * name it matches.
     */
    private val list_aid = ArrayList<String>()
    private val list_capk = ArrayList<String>()
    private val list_re_capk = ArrayList<String>()
    private val list_pan_black = ArrayList<String>()
    private val list_pid = ArrayList<String>()
    private val list_drl = ArrayList<String>()
    private val list_default_parameters = ArrayList<String>()
    /**
     * Index of the section being read, in the order of the constants above. It starts at 0, so
     * entries that come before any section element go to list_aid, and it keeps its value between
     * parses.
     */
    private var type = 0

    @Throws(Exception::class)
    private fun sax2xml(inputStream: InputStream) {
        // Collects the joined tag-length-value hex of the current "map" entry.
        var temp = ""
        val parser = Xml.newPullParser()
        parser.setInput(inputStream, "utf-8")
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val start_name =  parser.name
                    Log.v(TAG, "start_name: $start_name")
                    // A new entry begins, so anything gathered since the last one is dropped.
                    if ("map" == start_name) {
                        temp = ""
                    } else {
                        val count = parser.attributeCount

                        if (count == 2) {
                            // Entry of the form key="<prefix>_<tag>" value="<hex>", appended as a TLV
                            var is_tlv = false
                            val key = parser.getAttributeValue(0)
                            // Splitting "x_9F1A" gives ["x", "9F1A"], and the second part is taken
                            // as the tag. A key with no underscore, or with two or more, leaves
                            // is_tlv false, and its value is skipped.
                            val keys = key.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (keys.size == 2) {
                                is_tlv = true
                                temp += keys[1]
                                Log.v(TAG, "key: " + keys[1])
                            }
                            if (is_tlv) {
                                val value = parser.getAttributeValue(1)
                                Log.v(TAG, "value: $value")
                                // Two hex characters make one byte, so "0840" gives a length of 2.
                                val len_value = value.length / 2
                                var str_len = Integer.toHexString(len_value)
                                // toHexString adds no leading zero, so lengths below 16 are padded
                                // to two digits: 2 becomes "02". The digits stay lowercase.
                                if (len_value < 16) {
                                    str_len = "0$str_len"
                                }
                                // Lengths up to 126 are written as one byte, 127 to 254 get an
                                // "81" prefix (200 gives "81c8"), and larger lengths get an "82"
                                // prefix before the hex length padded to two bytes (300 gives
                                // "82012c"). For example, key "x_9F1A" with value "0840" appends
                                // "9F1A020840".
                                if (len_value < 127) {
                                    temp += str_len + value
                                } else if (len_value < 255) {
                                    temp += "81" + str_len + value
                                } else {
                                    temp += "82" + str_len.padStart(4, '0') + value
                                }
                            }
                        } else {
                            // Any other element is read as a section header. Its first attribute
                            // is compared with the section names, and a match selects the target
                            // list and empties it so a reparse doesn't duplicate entries. A name
                            // that matches none, or an element with no attributes, leaves type
                            // unchanged.
                            val node = if (count > 0) parser.getAttributeValue(0) else null
                            Log.v(TAG, "node: $node")
                            when (node) {
                                TAG_AID -> {
                                    type = 0
                                    list_aid.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_CAPK -> {
                                    type = 1
                                    list_capk.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_RE_CAPK -> {
                                    type = 2
                                    list_re_capk.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_PAN_BLACK -> {
                                    type = 3
                                    list_pan_black.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_PID -> {
                                    type = 4
                                    list_pid.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_DRL -> {
                                    type = 5
                                    list_drl.clear()
                                    Log.v(TAG, "type: $type")
                                }
                                TAG_DEFAULT_PARAMETERS -> {
                                    type = 6
                                    list_default_parameters.clear()
                                    Log.v(TAG, "type: $type")
                                }
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    val end_name = parser.name
                    Log.v(TAG, "end_name: $end_name")
                    // Only a closing "map" with gathered data files an entry, into the list chosen
                    // by the last section header. temp is then reset so the next entry starts
                    // empty.
                    if (temp.isNotEmpty() && "map" == end_name) {
                        when (type) {
                            0 -> {
                                list_aid.add(temp)
                            }
                            1 -> {
                                list_capk.add(temp)
                            }
                            2 -> {
                                list_re_capk.add(temp)
                            }
                            3 -> {
                                list_pan_black.add(temp)
                            }
                            4 -> {
                                list_pid.add(temp)
                            }
                            5 -> {
                                list_drl.add(temp)
                            }
                            6 -> {
                                list_default_parameters.add(temp)
                            }
                        }
                        temp = ""
                    }
                }
            }
            eventType = parser.next()
        }
    }

}
