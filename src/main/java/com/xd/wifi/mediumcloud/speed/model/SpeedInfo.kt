package com.xd.wifi.mediumcloud.speed.model

/**
 * One speed test run as NetSpeedActivity collects it: latency (nds, -1 when none), the highest and
 * the final download sample, both in bytes per second.
 */
class SpeedInfo {
    /**
     * -1 when no latency was measured, and 0 before a run sets it.
     */
    var nds: Int = 0
    var maxSpeed: Int = 0
    var tempSpeed: Int = 0
}
