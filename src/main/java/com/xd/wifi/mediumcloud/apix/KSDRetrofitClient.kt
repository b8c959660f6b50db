/*
 * Builds an API service for the given host type, with an OkHttp client that keeps cookies in
 * CookieJarHolder's shared jar.
 */
package com.xd.wifi.mediumcloud.apix

import com.xd.wifi.mediumcloud.ext.CookieJarHolder
import okhttp3.OkHttpClient

class KSDRetrofitClient(hostType: Int) : KSDBaseRetrofitClient() {
    val service: KSDApiService by lazy { getService(KSDApiService::class.java, hostType) }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarHolder.getCookieJar())
    }
}
