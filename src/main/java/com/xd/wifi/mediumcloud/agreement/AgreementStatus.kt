package com.xd.wifi.mediumcloud.agreement

import com.xd.wifi.mediumcloud.util.UserPrefs

//用户协议状态
object AgreementStatus {
    /**
     * Persisted under "agreement_status" in the "app_config" store; reads false until it is first
     * set.
     */
    var isAgreed : Boolean
    get() = UserPrefs.getInstance("app_config").getBoolean("agreement_status", false)
    set(value){
        UserPrefs.getInstance("app_config").put("agreement_status", value)
    }
}
