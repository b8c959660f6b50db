package com.xd.wifi.mediumcloud.agreement

import com.xd.wifi.mediumcloud.wificore.WifiUtils

/**
 * The network the speed test runs on: its Wi-Fi name, and the last download speed measured on it.
 */
class NetInfo private constructor() {

    /**
     * Changes only through setSpeed, and is 0 until the first call.
     */
    private var speed = 0f

    /** SSID of the connected Wi-Fi, "" when there is none. */
    fun getWifiName(): String = WifiUtils.getCurrentSsid()

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    companion object {
        private val instance = NetInfo()

        fun getInstance(): NetInfo = instance
    }
}
