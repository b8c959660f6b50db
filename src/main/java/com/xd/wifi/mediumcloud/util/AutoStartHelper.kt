package com.xd.wifi.mediumcloud.util

import android.content.Context

object AutoStartHelper {
    /**
     * Passed as is to PermissionHelper.isOpAllowed.
     */
    private const val OP_AUTO_START = 10008

    /**
     * 检查自启动权限 (the MIUI AppOps switch); a null context or any failure counts as not allowed.
     */
    fun isAutoStartAllowed(context: Context?): Boolean = PermissionHelper.isOpAllowed(context, OP_AUTO_START)
}
