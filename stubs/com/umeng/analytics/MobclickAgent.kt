// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): sends nothing. It keeps the page
// collection mode and, in order, the event ids the app reports, for tests to read.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO }

    @JvmStatic
    var pageMode: PageMode? = null
        private set

    /** The event ids passed to onEvent, oldest first. */
    @JvmStatic
    val events: MutableList<String> = ArrayList()

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        events.add(eventId)
    }
}
