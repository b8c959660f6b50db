package com.xd.wifi.mediumcloud.ui.diary.calcore.listener

/**
 * Called when the calendar moves to another month: position counts months from the initial one
 * (0 = initial, -1 = the month before), date is [year, month] with the month counted from 1.
 */
fun interface OnPagerChangeListener {
    /**
     * Called after the new month is drawn, with a new date array on each call.
     */
    fun onPagerChanged(position: Int, date: IntArray)
}
