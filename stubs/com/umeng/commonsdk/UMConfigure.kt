// Stand-in for Umeng analytics (com.umeng.commonsdk.UMConfigure): sends nothing. It keeps what the app
// configures (whether preInit/init ran, with which key and channel) for tests to read.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    var preInitDone = false
        private set

    @JvmStatic
    var initDone = false
        private set

    @JvmStatic
    var appKey: String? = null
        private set

    @JvmStatic
    var channel: String? = null
        private set

    @JvmStatic
    var processEventEnabled = false
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {
        this.appKey = appKey
        this.channel = channel
        preInitDone = true
    }

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        initDone = true
    }

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {
        processEventEnabled = enable
    }
}
