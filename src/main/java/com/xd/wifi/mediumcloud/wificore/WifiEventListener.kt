package com.xd.wifi.mediumcloud.wificore

/**
 * Callbacks of [WifiScanner.start]: the scanned list, the Wi-Fi switch state and the missing
 * location permission or GPS.
 */
interface WifiEventListener {
    /**
     * list may be null, and receivers must handle that.
     */
    fun onWiFiListChange(list: MutableList<WifiInfo>?)

    fun onLocationPermissionDeny()

    fun onGpsPermissionDeny()

    fun onWifiStateChange(open: Boolean)
}
