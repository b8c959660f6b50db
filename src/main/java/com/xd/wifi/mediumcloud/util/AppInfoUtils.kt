package com.xd.wifi.mediumcloud.util

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object AppInfoUtils {

    private fun packageInfo(): PackageInfo {
        val context = KSDMyApplication.getContext()
        // Flags 0 fetch only the basic fields, which include the version name and code.
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    /** versionName of the manifest. */
    fun getVersionName(): String? = packageInfo().versionName

    /** versionName, or "1.0.0" when the package has none (callers parse its digits). */
    fun getAppVersionName(): String = getVersionName() ?: "1.0.0"

    /** versionCode of the manifest, as text. */
    fun getAppVersion(): String = PackageInfoCompat.getLongVersionCode(packageInfo()).toString()
}
