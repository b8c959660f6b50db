package com.xd.wifi.mediumcloud.model

/**
 * Body of the feedback request (KSDApiService.getFeedResult). feedbackType is 1, 2, 3 or 99 as
 * chosen in FeedbackActivity.
 */
class KSDFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    /**
     * Stays 0 until set, which is none of the types 1, 2, 3 or 99.
     */
    var feedbackType: Int = 0
}
