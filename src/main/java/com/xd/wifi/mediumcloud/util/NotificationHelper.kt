/*
 * Decides whether the app may post notifications by choosing a check from the API level. From
 * Android O it calls the notification service's areNotificationsEnabledForPackage through
 * reflection. From KitKat it asks AppOpsManager about the post-notification op through reflection,
 * and below KitKat it reports enabled. The two reflective paths fail in opposite directions: the
 * service path assumes enabled and the AppOps path assumes disabled. isChannelEnabled separately
 * checks a single channel on O and later.
 */
package com.xd.wifi.mediumcloud.util

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
    /**
     * 检查应用通知权限是否开启
     */
    fun isNotificationEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.areNotificationsEnabled()
        // 使用反射获取多版本兼容的详细通知权限状态
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isNotificationEnabledByService(context)
            } else {
                isAppOpsNotificationEnabled(context)
            }
        } else {
            true
        }
    }

    /**
     * 检查通知开关状态的兼容方法
     */
    private fun isAppOpsNotificationEnabled(context: Context): Boolean {
        // 适用于部分早期版本的兼容性检测
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpMethod = appOpsClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // The field is static, so the receiver argument passed to get is ignored and the op
            // code is read from the class.
            val opPostNotification =
                appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Int::class.javaPrimitiveType)
            val result =
                checkOpMethod.invoke(appOpsManager, opPostNotification as Int, uid, pkg) as Int
            // Only MODE_ALLOWED counts; ignored, errored or default modes give false.
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Android 8.0+ 的特殊检测方法
     */
    private fun isNotificationEnabledByService(context: Context): Boolean {
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // getService is not public on NotificationManager, so it is looked up as a declared
            // method and made accessible before the call.
            val getServiceMethod = notificationManager.javaClass.getDeclaredMethod("getService")
            getServiceMethod.isAccessible = true
            val service = getServiceMethod.invoke(notificationManager)

            val areNotificationsEnabledForPackageMethod =
                service.javaClass.getDeclaredMethod(
                    "areNotificationsEnabledForPackage",
                    String::class.java,
                    Int::class.javaPrimitiveType
                )
            areNotificationsEnabledForPackageMethod.isAccessible = true
            // The service is asked with this app's package name and uid, and the returned object
            // is cast straight to Boolean.
            return areNotificationsEnabledForPackageMethod.invoke(service, pkg, uid) as Boolean
        } catch (e: java.lang.Exception) {
            return true
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun isChannelEnabled(context: Context, channelId: String?): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId)
        // An unknown channel id yields null and so false; IMPORTANCE_NONE means the channel is
        // blocked.
        return channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
