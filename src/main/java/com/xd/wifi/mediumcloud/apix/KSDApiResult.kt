/*
 * Wraps the API response envelope: apiData returns the payload only when code is 200 and otherwise
 * throws KSDApiException.
 */
package com.xd.wifi.mediumcloud.apix

data class KSDApiResult<T>(
    val code: Int,
    val message: String,
    val data: T?
) {
    fun apiData(): T? {
        if (code != 200) throw KSDApiException(code, message)
        data?.let {
            return it
        }
        return null
    }
}
