/*
 * Tells whether a string is null or has length zero.
 */
package com.xd.wifi.mediumcloud.util

object StringUtils {
    fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()
}
