/*
 * Plain mutable holder of agreement settings; every field starts null until set.
 */
package com.xd.wifi.mediumcloud.model

class KSDAgreementConfig {
    var channel: String? = null
    var protocolUrl: String? = null
    var protocolType: Int? = null
    var appSource: String? = null
}
