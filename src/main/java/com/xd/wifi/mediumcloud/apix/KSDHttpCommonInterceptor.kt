/*
 * Adds the shared header map to each request through KSDRequestHeaderHelper. It then reads the
 * whole response body into a string and tries to parse it as JSON, which only prints a stack trace
 * on failure. Finally it returns the response with a new body made from that string.
 */
package com.xd.wifi.mediumcloud.apix

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class KSDHttpCommonInterceptor(private val headMap: Map<String, Any>) : Interceptor {
    companion object {
        private val TAG = "okhttp"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val proceed = chain.proceed(
            KSDRequestHeaderHelper.getCommonHeaders(
                chain.request(),
                headMap
            ).build()
        )
        var body: String? = ""
        proceed?.let {
            it.body?.let {
                body = it.string()
                try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // The new body has no media type. A response without a body gets an empty one here.
        return proceed.newBuilder().body(ResponseBody.create(null, body!!)).build()
    }
}
