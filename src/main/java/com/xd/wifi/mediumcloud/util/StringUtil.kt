package com.xd.wifi.mediumcloud.util

object StringUtil {
    fun isEmpty(s: String?): Boolean = StringUtils.isEmpty(s)
}
