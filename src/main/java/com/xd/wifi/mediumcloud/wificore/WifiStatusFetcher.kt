/*
 * Builds a WifiState snapshot from the connected WiFi network that WifiUtils reports. When such a
 * network exists, it marks the state connected and fills in the SSID. It falls back to placeholder
 * names when the SSID is null or unreadable. Otherwise it marks the state disconnected and clears
 * networkInfo.
 */
package com.xd.wifi.mediumcloud.wificore

import android.net.NetworkInfo
import android.os.Build

object WifiStatusFetcher {

    fun fetchWifiState(): WifiState {
        val wifiState = WifiState()
        val networkInfo = WifiUtils.getActiveNetworkInfo()
        if (networkInfo != null && (networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)) {
            wifiState.connected = true
            wifiState.detailedState = NetworkInfo.DetailedState.CONNECTED
            wifiState.networkInfo = networkInfo
            val ssid = WifiUtils.getCurrentSsid()
            if (ssid != null) {
                // Android reports an SSID containing "unknown ssid" when the real name cannot be
                // read.
                if (!ssid.contains("unknown ssid")) {
                    wifiState.ssid = WifiUtils.stripQuotes(ssid)
                } else {
                    wifiState.ssid = "unknown ssid"
                    // From Android 8.0 the name can stay unreadable while location is off. Enabled
                    // is set only in that case and keeps its default otherwise.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !GpsStatusChecker.isGpsEnabled()) {
                        wifiState.enabled = true
                    }
                }
            } else {
                wifiState.ssid = "未知WiFi"
            }
            wifiState.connecting = false
        } else {
            // Lands here when no WiFi network is connected, even if another network type is
            // active.
            wifiState.connected = false
            wifiState.detailedState = NetworkInfo.DetailedState.DISCONNECTED
            wifiState.networkInfo = null
        }
        return wifiState
    }
}
