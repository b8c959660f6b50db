/*
 * Reads the manufacturer and model from Build, and Settings.Secure.ANDROID_ID through the
 * application's content resolver; that ID may be null.
 */
package com.xd.wifi.mediumcloud.util

import android.os.Build
import android.provider.Settings
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object DeviceUtils {
    fun getManufacturer(): String = Build.MANUFACTURER

    fun getDeviceName(): String = Build.MODEL

    fun getDeviceId(): String? =
        Settings.Secure.getString(KSDMyApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID)
}
