package com.xd.wifi.mediumcloud.ui.diary.calcore.bean

/**
 * One day of the calendar: solar holds [year, month, day], the month counted from 1.
 */
class DateBean(val solar: IntArray)
