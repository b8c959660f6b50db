package com.xd.wifi.mediumcloud.util

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore a repeat click within [INTERVAL_MS] of the last accepted click.
 */
object ClickBinder {

    interface ClickListener {
        fun onEventClick()
    }

    private const val INTERVAL_MS = 500L

    fun bind(view: View, listener: ClickListener) {
        // Each bind call keeps its own timestamp. Null lets the first click through.
        var lastClickTime: Long? = null
        view.setOnClickListener {
            // elapsedRealtime doesn't follow wall-clock changes, so a clock change doesn't block
            // or release clicks.
            val now = SystemClock.elapsedRealtime()
            val last = lastClickTime
            if (last == null || now - last >= INTERVAL_MS) {
                lastClickTime = now
                listener.onEventClick()
            }
        }
    }
}
