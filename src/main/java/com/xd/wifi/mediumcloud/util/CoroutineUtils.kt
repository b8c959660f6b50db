/*
 * Runs a suspend request so that a thrown Exception comes back as KSDResultData.Error instead of
 * propagating. It also reports whether the active network is connected, reading
 * ConnectivityManager through the application context.
 */
package com.xd.wifi.mediumcloud.util

import android.content.Context
import android.net.ConnectivityManager
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import com.xd.wifi.mediumcloud.model.KSDResultData

object CoroutineUtils {

    /** Runs a request; an exception it throws comes back as KSDResultData.Error. */
    suspend fun <T> runSuspend(block: suspend () -> KSDResultData<T>): KSDResultData<T> {
        return try {
            block()
        } catch (e: Exception) {
            KSDResultData.Error(e)
        }
    }

    fun isConnected(): Boolean {
        val manager = KSDMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network at all.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
