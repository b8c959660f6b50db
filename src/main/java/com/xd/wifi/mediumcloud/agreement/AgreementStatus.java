/*
 * Keeps whether the user has accepted the agreement, as a boolean under "agreement_status" in the
 * "app_config" store, behind one static instance; it reads false until setAgreed is first called.
 */
package com.xd.wifi.mediumcloud.agreement;

import com.xd.wifi.mediumcloud.util.UserPrefs;

//用户协议状态
public class AgreementStatus {
    private static final AgreementStatus instance = new AgreementStatus();

    public static AgreementStatus getInstance() {
        return instance;
    }

    public boolean isAgreed() {
        return UserPrefs.Companion.getInstance("app_config").getBoolean("agreement_status", false);
    }

    public void setAgreed(boolean value) {
        UserPrefs.Companion.getInstance("app_config").put("agreement_status", value);
    }
}
