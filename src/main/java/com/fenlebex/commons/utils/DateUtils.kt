/*
 * Dates for backend queries, as "yyyy-MM-dd" text.
 */
package com.fenlebex.commons.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private const val PATTERN = "yyyy-MM-dd"

    /**
     * Yesterday and the day sixty days ago, in that order: a window reaching back from yesterday.
     */
    fun yesterdayAndSixtyDaysAgo(): Pair<String, String> {
        val format = SimpleDateFormat(PATTERN, Locale.US)
        val day = Calendar.getInstance()
        day.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = format.format(day.time)
        day.add(Calendar.DAY_OF_YEAR, -59)
        return yesterday to format.format(day.time)
    }
}
