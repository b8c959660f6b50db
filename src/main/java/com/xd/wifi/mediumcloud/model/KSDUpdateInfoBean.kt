/*
 * Mutable holder of update details; every field, even mustUpdate, is a nullable string.
 */
package com.xd.wifi.mediumcloud.model

class KSDUpdateInfoBean{
    var versionId: String? = null
    var versionBody: String? = null
    var mustUpdate: String? = null
    var downloadUrl: String? = null

}
