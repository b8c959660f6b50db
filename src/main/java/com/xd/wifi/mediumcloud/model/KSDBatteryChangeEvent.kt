package com.xd.wifi.mediumcloud.model

/**
 * Battery state read from one ACTION_BATTERY_CHANGED broadcast.
 */
class KSDBatteryChangeEvent {
    /**
     * Each field is null or 0 until the broadcast's reader fills it.
     */
    var batteryVoltage: String? = null
    var technology: String? = null
    var batteryTem: String? = null
    var status: Int = 0
    var percent: Int = 0
    var batteryPercent: String? = null
    var batteryHealth: Int = 0
}
