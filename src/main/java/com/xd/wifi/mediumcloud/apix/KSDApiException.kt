/*
 * Carries the status code and message of a non-200 API response.
 */
package com.xd.wifi.mediumcloud.apix

class KSDApiException(
    var code: Int,
    override var message: String
) : RuntimeException()
