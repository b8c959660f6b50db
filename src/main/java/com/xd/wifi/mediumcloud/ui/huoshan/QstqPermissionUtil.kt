package com.xd.wifi.mediumcloud.ui.huoshan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * isGranted returns true for an empty array, since all() holds on no elements.
 */
object QstqPermissionUtil {

    /** True when every permission in [perms] is granted. */
    fun isGranted(perms: Array<String>, activity: Activity): Boolean =
        perms.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    fun goToSetting(activity: Activity) {
        // No result comes back from this page, so check isGranted again when the user returns.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
