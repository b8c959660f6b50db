/*
 * Writes an event string to logcat at info level under the given tag.
 */
package com.xd.wifi.mediumcloud.util

import android.util.Log

object EventLogger {
    fun log(tag: String, event: String) {
        Log.i(tag, event)
    }
}
