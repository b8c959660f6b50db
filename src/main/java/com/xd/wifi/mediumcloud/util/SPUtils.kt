package com.xd.wifi.mediumcloud.util

object SPUtils {
    fun setValue(key: String, value: Any) = AgreementPrefs.put(key, value)
}
