/*
 * Reads a stored JSON array of epoch-millisecond charging times and answers whether a day of the
 * current month appears in it. isChargingOnDay formats the target date and every stored entry as
 * yyyyMMdd in the default time zone, so matching is by calendar day, not by exact timestamp.
 */
package com.xd.wifi.mediumcloud.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object ChargingHistory {
    fun getChargingHistory(): List<Long> {
        val chargingHistory = AgreementPrefs.get("charging_history_date")
        // A missing or empty preference yields a new empty list without parsing.
        if (chargingHistory.isNullOrEmpty()) return ArrayList()

        val gson = Gson()
        val type = object : TypeToken<List<Long>>() {}.type
        val chargingHistoryList = gson.fromJson<Any>(chargingHistory, type) as MutableList<Long>

        return if (chargingHistoryList.isEmpty()) ArrayList() else chargingHistoryList
    }

    // 将Long格式的日期转换为指定格式的字符串
    fun Long.formatMillis(dateFormat: String = "yyyyMMdd"): String {
        val date = Date(this)
        val sdf = SimpleDateFormat(dateFormat)
        // A format of only whitespace or control characters falls back to yyyyMMdd.
        return if ("" == dateFormat.trim { it <= ' ' }) {
            SimpleDateFormat("yyyyMMdd").format(date)
        } else {
            sdf.format(date)
        }
    }

    // 将Date对象转换为格式化的字符串
    fun Date.formatDate(dateFormat: String = "yyyyMMdd"): String {
        val sdf = SimpleDateFormat(dateFormat)
        return if ("" == dateFormat.trim { it <= ' ' }) {
            SimpleDateFormat("yyyyMMdd").format(this)
        } else {
            sdf.format(this)
        }
    }

    /**
     * 检查指定日期是否有冲电历史
     *
     * @param day  日期，从1开始
     * @return 如果有冲电历史返回true，否则返回false
     */
    fun isChargingOnDay(day: Int): Boolean {
        val cal = Calendar.getInstance()
        // Calendar is lenient by default, so an out-of-range day rolls over: day 0 gives the last
        // day of the previous month.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day)
        val dateString = Date(
            GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).timeInMillis
        ).formatDate()
        if (dateString.isEmpty()) {
            return false
        }
        val matches = getChargingHistory().filter { item: Long ->
            dateString == item.formatMillis()
        }

        return matches.isNotEmpty()
    }
}
