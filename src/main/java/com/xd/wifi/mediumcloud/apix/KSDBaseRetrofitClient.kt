/*
 * Builds Retrofit services over an OkHttpClient that adds common headers, logs each call and
 * rebuffers response bodies. The client getter builds a new OkHttpClient on every read, so each
 * getService call gets fresh header values such as reqtime. Interceptors run in the order they
 * were added: the header interceptor first and the body-rebuffering one closest to the network.
 * Subclasses adjust the client through handleBuilder, which runs after the defaults are set and so
 * can add to them or override them.
 */
package com.xd.wifi.mediumcloud.apix

import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.AppInfoUtils
import com.xd.wifi.mediumcloud.util.DeviceUtils

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class KSDBaseRetrofitClient {

    companion object {
        private const val TIME_OUT = 5
    }


    private val mLoggingInterceptor = Interceptor { chain ->
        // Request
        val request = chain.request()
        // Response
        val response = chain.proceed(request)
        // Content-Type
        val mediaType = response.body?.contentType()
        // Content
        val bodyString = response.body?.string()
        // let the newBody
        var newBody: ResponseBody? = null
        if (bodyString != null) {
            // Content-Type maybe be null
            newBody = bodyString.toResponseBody(mediaType)
        }

        // When the response had no body, the rebuilt response also has none.
        response.newBuilder().body(newBody).build()
    }

    private val client: OkHttpClient
        get() {
            val okHttpClientBuilder = OkHttpClient.Builder()
            val mHttpLoggingInterceptor = HttpLoggingInterceptor()
            mHttpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            okHttpClientBuilder.addInterceptor(KSDHttpCommonInterceptor(commonHeadParams))
                .addInterceptor(mHttpLoggingInterceptor)
                .addInterceptor(mLoggingInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

            // Runs after the timeouts are set, so a subclass can replace the 5-second values.
            handleBuilder(okHttpClientBuilder)

            return okHttpClientBuilder.build()
        }

    protected open val commonHeadParams: Map<String, Any>
        get() {
            val headParamsMap = HashMap<String, Any>()
            val brand = DeviceUtils.getManufacturer().toLowerCase()

            headParamsMap.apply {
                put("brand", brand)
                put("reqtime", System.currentTimeMillis())
                put("reqAppSource", "zywfws")
                put(
                    "appver",
                    AppInfoUtils.getAppVersionName().replace(".", "").toInt()
                )
                put("reqimei", "")
                // Falls back to an empty string when the "dst_chl" preference is null.
                put("channel", AgreementPrefs.get("dst_chl")?:"")
            }

            return headParamsMap
        }

    fun <S> getService(serviceClass: Class<S>, newOrOld: Int): S {
        return Retrofit.Builder().client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getHost(newOrOld)).build()
                .create(serviceClass)
    }

    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

}
