package com.xd.wifi.mediumcloud.ui.huoshan

/**
 * Result of one QstqHSUtils.loadHS call, delivered on an OkHttp worker thread.
 */
interface QstqHSCallBack {
    /** [s] is the Base64 result the image API returned. */
    fun finish(s: String)

    /**
     * Called instead of finish. Switch to the main thread before touching views.
     */
    fun error()
}
