package com.xd.wifi.mediumcloud.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent

object WebHelper {
    /**
     * Opens KSDH5Activity on the URL stored under the AgreementPrefs key urlKey. Type 0 makes the
     * activity fetch the agreement list before loading; any other type loads the stored URL first.
     */
    fun showWeb1(context: Context, urlKey: String, title: String, type: Int = 0) {
        val intent = Intent(context, KSDH5Activity::class.java)
        // The "url" extra carries the AgreementPrefs key, not the URL itself.
        intent.putExtra("url", urlKey)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is Activity) {
            // Without this flag, a non-activity context cannot start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
