package com.xd.wifi.mediumcloud.util

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the open activities (registered on create, unregistered on destroy) so they can all be
 * finished at once, and the one last resumed.
 */
class ActivityRecorder private constructor() {

    /**
     * Strong references, so an activity stays here until unregister runs on its destroy.
     */
    private val activities = ArrayList<Activity>()
    /**
     * Weak, so the last resumed activity can still be collected; get() returns null then.
     */
    private var currentActivity: WeakReference<Activity>? = null

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun finishAll() {
        // Iterates a copy, so removals during the loop cannot disturb it.
        activities.toList().forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityRecorder()

        fun getInstance(): ActivityRecorder = instance
    }
}
