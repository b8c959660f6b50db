/*
 * Serializable record of one speed test result, kept in history and passed between screens.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import java.io.Serializable

class NetSpeedBean  : Serializable{
    var wifiName: String = ""
    var deviceName: String = ""
    var downSpeed: String = ""
    var upSpeed: String = ""
    var nds: String = ""
    var createTime: String = ""

}
