package com.xd.wifi.mediumcloud.action

import android.app.Activity
import com.xd.wifi.mediumcloud.ext.runWithActivity

object ActivityActionRunner {
    fun execute(activity: Activity, block: () -> Unit) = runWithActivity(activity, block)
}
