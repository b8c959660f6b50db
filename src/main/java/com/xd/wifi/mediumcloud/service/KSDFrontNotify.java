/*
 * Fetches the notification manager from the given Application and prepares a notification builder,
 * registering a low-importance channel first on Android 8.0 and later, where builders need a
 * channel id. showNotification stores both in static fields, so each call replaces the previous
 * ones, and it does not itself post a notification.
 */
package com.xd.wifi.mediumcloud.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.xd.wifi.mediumcloud.R;

/**
 * KSDFrontNotify： 准备通知渠道和通知构建器
 */
public class KSDFrontNotify {

    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder builder;
    private static RemoteViews remoteViews;
    private static Notification notification;

    public static void showNotification(Application application) {
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //大于android8.0才创建通道ID和通道名称
            String NOTIFICATION_CHANNEL_ID = "Notifa";
            String NOTIFICATION_CHANNEL_NAME = application.getString(R.string.app_name);
            // The channel name is the app name string resource, and IMPORTANCE_LOW shows its
            // notifications without sound.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(application, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(application);
        }
    }
}
