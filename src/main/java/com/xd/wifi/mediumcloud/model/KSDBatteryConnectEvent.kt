/*
 * Mutable battery event; the three constructors set only connection state and type, leaving
 * temperature null and health and percent at zero.
 */
package com.xd.wifi.mediumcloud.model

class KSDBatteryConnectEvent {
    var batteryTem: String? = null
    var batteryHealth: Int = 0
    var percent: Int = 0
    var isConnected: Boolean = false
    var connectType = 0

    constructor(isConnected: Boolean, connectType: Int) {
        this.isConnected = isConnected
        this.connectType = connectType
    }

    constructor() {}
    constructor(isConnected: Boolean) {
        this.isConnected = isConnected
    }
}
