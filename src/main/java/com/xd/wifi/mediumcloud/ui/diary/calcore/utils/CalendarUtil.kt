package com.xd.wifi.mediumcloud.ui.diary.calcore.utils

import java.util.Calendar

object CalendarUtil {
    /**
     * Today's date as [year, month, day], the month counted from 1.
     */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1, so March gives 3.
        return intArrayOf(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
