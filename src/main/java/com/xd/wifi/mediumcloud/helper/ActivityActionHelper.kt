package com.xd.wifi.mediumcloud.helper

import android.app.Activity

object ActivityActionHelper {
    fun runWithActivity(activity: Activity, block: () -> Unit) =
        com.xd.wifi.mediumcloud.ext.runWithActivity(activity, block)
}
