/*
 * Mutable holder of three nullable strings, each null until set.
 */
package com.xd.wifi.mediumcloud.model

class KSDUpdateRequest {
    var configKey: String? = null
    var appSource: String? = null
    var channelName: String? = null
}
