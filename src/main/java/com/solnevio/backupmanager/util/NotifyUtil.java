package com.solnevio.backupmanager.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Status bar notifications of downloads.
 */
public final class NotifyUtil {
    private static final String CHANNEL = "downloads";

    /**
     * what: 1 clears the app's notifications, 3 tells that a download started, 4 that one finished.
     * subject is the download's id or name, kind 2 a game and 3 a save; each kind has one
     * notification, which the next one replaces.
     */
    public static void showNotification(Context context, int what, Object subject, int kind) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (what == 1) {
            manager.cancelAll();
            return;
        }
        String item = kind == 2 ? "游戏" : "存档";
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does no harm, so it is done on every call;
            // from API 26 a notification without a channel is not shown.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Any what other than 1 and 3 shows the finished notice, with subject as its text.
        if (what == 3) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("开始下载" + item)
                    .setContentText(item + "正在下载中");
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(item + "下载完成")
                    .setContentText(String.valueOf(subject));
        }
        // kind is the notification id: a game notice replaces the previous game notice, and games
        // and saves never replace each other.
        manager.notify(kind, builder.setAutoCancel(true).build());
    }
}
