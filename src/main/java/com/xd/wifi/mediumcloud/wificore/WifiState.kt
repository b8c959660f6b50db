/*
 * Holds a snapshot of Wi-Fi status: whether Wi-Fi is on, connecting or connected, the detailed
 * state, the network info, the SSID and the BSSID. toString joins all of these except enabled and
 * connecting into one line.
 */
package com.xd.wifi.mediumcloud.wificore

import android.net.NetworkInfo

class WifiState {
    var enabled : Boolean=false//是否开启wifi
    var connecting:Boolean=false//是否正在连接网络
    var connected:Boolean=false//是否连接网络
    var detailedState: NetworkInfo.DetailedState?=null//Wifi连接状态
    var networkInfo: NetworkInfo?=null//网络信息
    var ssid:String?=null//连接名称
    var bssid:String?=null//wifi的MAC 地址
    override fun toString(): String {
        val sb = StringBuffer()
                .append("isConnected : $connected")
                .append(" detailedState : $detailedState")
                .append(" networkInfo : $networkInfo")
                .append(" ssid : $ssid")
                .append(" bssid : $bssid")
        return sb.toString()
    }

}
