/*
 * Helpers that read WiFi details through the application context from KSDMyApplication. They find
 * the connected WiFi network, read its SSID, trim the surrounding quotes and format an int IPv4
 * address. getCurrentSsid falls back on getActiveNetworkInfo and uses stripQuotes on both of its
 * sources.
 */
package com.xd.wifi.mediumcloud.wificore

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.xd.wifi.mediumcloud.app.KSDMyApplication

object WifiUtils {

    /**
     * Removes one pair of enclosing double quotes, so "\"Home\"" becomes Home. A null value gives
     * an empty string, and a lone quote of length 1 comes back unchanged.
     */
    fun stripQuotes(value: String?): String {
        var cleaned = value ?: ""
        if (cleaned.length >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length - 1)
        }
        return cleaned
    }

    fun getCurrentSsid(): String {
        try {
            val wifiMgr = KSDMyApplication.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiMgr.connectionInfo
            val networkInfo = WifiUtils.getActiveNetworkInfo()
            // Prefers the SSID from WifiManager, then the active network's extraInfo. Any
            // exception, or both sources being empty, gives an empty string.
            return if (info != null && !TextUtils.isEmpty(info.ssid)) {
                stripQuotes(info.ssid)
            } else if (networkInfo != null && !TextUtils.isEmpty(networkInfo.extraInfo)) {
                stripQuotes(networkInfo.extraInfo)
            } else ""
        } catch (e: Exception) {
            return ""
        }
    }

    fun getActiveNetworkInfo(): NetworkInfo? {
        // Before API 21 the WiFi NetworkInfo is looked up by type. From API 21 on, every network
        // is scanned and the first connected WiFi one is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val cm = KSDMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiNet != null && wifiNet.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                return wifiNet
            }
        } else {
            val cm = KSDMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networks = cm.allNetworks
            for (i in networks.indices) {
                val info = cm.getNetworkInfo(networks[i])
                if (info != null && info.type == ConnectivityManager.TYPE_WIFI && info.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    return info
                }
            }
        }
        return null
    }

    /**
     * Reads the int as bytes with the lowest byte first, so 0x0100A8C0 becomes 192.168.0.1. The
     * and-255 mask keeps each part in 0..255, even for negative ints.
     */
    fun intToIp(ipAddress: Int): String {
        return "" + (ipAddress and 255) + "." + (ipAddress shr 8 and 255) + "." +
                (ipAddress shr 16 and 255) + "." + (ipAddress shr 24 and 255)
    }
}
