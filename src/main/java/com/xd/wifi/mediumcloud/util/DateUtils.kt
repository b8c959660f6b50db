package com.xd.wifi.mediumcloud.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    // Indexed by Calendar.DAY_OF_WEEK - 1 (Calendar.SUNDAY = 1).
    private val WEEK_NAMES = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /** The weekday of a date whose month is 1-based. */
    fun getWeek(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based. The time of day stays as it was, which doesn't change the
        // weekday.
        calendar.set(year, month - 1, day)
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * SimpleDateFormat is not thread-safe. A new one per call is never shared between threads.
     */
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
