package com.xd.wifi.mediumcloud.apix

import okhttp3.Request

object KSDRequestHeaderHelper {
    /**
     * A builder of the request with every entry of headMap set as a header (value as text).
     */
    fun getCommonHeaders(request: Request, headMap: Map<String, Any>): Request.Builder {
        val builder = request.newBuilder()
        for ((key, value) in headMap) {
            // header() replaces any value already set under this name instead of adding a second
            // one.
            builder.header(key, value.toString())
        }
        return builder
    }
}
