package com.xd.wifi.mediumcloud.wificore

/**
 * Callback taking a status text and the name of its network.
 */
interface ConnectChangeListener {

   fun connectChange(status: String, ssid: String)
}
