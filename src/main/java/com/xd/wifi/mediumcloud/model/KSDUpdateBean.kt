package com.xd.wifi.mediumcloud.model

/**
 * One remote config entry (KSDApiService.getUpdate): configValue holds the JSON of a
 * KSDUpdateInfoBean, and status 1 marks the entry as active.
 */
class KSDUpdateBean {
    var configKey: String? = null
    var configValue: String? = null
    /**
     * Nullable, and a missing status is not 1, so that entry counts as not active.
     */
    var status: Int? = null
}
