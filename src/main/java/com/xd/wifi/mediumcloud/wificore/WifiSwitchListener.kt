/*
 * Callback contract for reacting when the WiFi switch is turned on.
 */
package com.xd.wifi.mediumcloud.wificore

interface WifiSwitchListener {
    /**
     * WiFi开关打开时回调
     */
    fun wifiSwitchOpen()
}
