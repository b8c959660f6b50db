package com.xd.wifi.mediumcloud.ui.diary.calcore.listener

import android.view.View
import com.xd.wifi.mediumcloud.ui.diary.calcore.bean.DateBean

/**
 * Called when a day cell is tapped, with that cell and its date.
 */
fun interface OnSingleChooseListener {
    /**
     * Called after the new choice is marked, and date holds a copy.
     */
    fun onSingleChoose(view: View, date: DateBean)
}
