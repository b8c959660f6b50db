/*
 * Names three WiFi security kinds: WEP, WPA, or no password.
 */
package com.xd.wifi.mediumcloud.wificore

enum class WifiCipherType {
    WIFI_CIPHER_WEP,
    WIFI_CIPHER_WPA,
    WIFI_CIPHER_NO_PASS
}
