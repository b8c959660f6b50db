package com.xd.wifi.mediumcloud.util

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

/**
 * MIUI permission switches kept as AppOps operations, checked the way WifiJDYFragment's
 * canBackgroundStart and canShowLockView do.
 */
object PermissionHelper {
    private const val OP_LOCK_SCREEN = 10020
    private const val OP_BACKGROUND_START_ACTIVITY = 10021

    /**
     * 检查后台弹出界面权限
     */
    fun isBackgroundPopAllowed(context: Context?): Boolean = isOpAllowed(context, OP_BACKGROUND_START_ACTIVITY)

    /**
     * 检查锁屏显示权限
     */
    fun isLockScreenAllowed(context: Context?): Boolean = isOpAllowed(context, OP_LOCK_SCREEN)

    /**
     * Asks AppOpsManager.checkOpNoThrow (reached by reflection, as the op codes are vendor ones) for
     * this app; a null context or any failure counts as not allowed.
     */
    internal fun isOpAllowed(context: Context?, op: Int): Boolean {
        if (context == null) return false
        try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // The int-code overload of checkOpNoThrow isn't public API. If it is absent,
            // NoSuchMethodException lands in the catch and counts as denied.
            val method = ops.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // invoke boxes the Int arguments. A result that isn't an Int fails the cast and counts
            // as denied.
            val result = method.invoke(ops, op, Process.myUid(), context.packageName) as Int
            // Only MODE_ALLOWED passes. MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all read as
            // denied.
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
