package com.xd.wifi.mediumcloud.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The application's UMENG_CHANNEL meta-data of the manifest, or "" when it is absent. */
    fun getChannel(context: Context): String {
        // getApplicationInfo throws NameNotFoundException only for a package that isn't installed,
        // and this app's own package always is.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares no meta-data at all.
        return appInfo.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    }
}
