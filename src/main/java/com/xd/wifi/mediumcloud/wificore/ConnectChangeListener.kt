package com.xd.wifi.mediumcloud.wificore

/**
 * Callback taking a network name and its status text.
 */
interface ConnectChangeListener {

   fun connectChange(name: String, status: String)
}
