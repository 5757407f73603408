/*
 * Lazily created singleton. On first use it builds a group-summary notification and, on Android O
 * and later, registers channel "1", the channel every builder in this package posts to.
 * showSummary posts that summary under id 2, but only while PluginNotificationManager holds at
 * least one registered notification. The per-plugin notifications that share its group are then
 * bundled beneath it.
 */
package com.huawei.hiai.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * notification channel manager
 *
 */
public class DownloadChannelNotifier {
    private static final String TAG = "p";

    /**
     * Built once in the constructor and reposted unchanged on every showSummary.
     */
    private Notification summaryNotification;

    private DownloadChannelNotifier() {
        summaryNotification =
        new NotificationCompat.Builder(AppContextHolder.getAppContext(), "1")
                .setSmallIcon(2131231156)
                .setGroup("com.huawei.hiai.notification.group")
                .setGroupSummary(true)
                .build();

        String channel = "download_channel";
        String description = "plugin_download";
        createChannel(channel, description);
    }

    private void createChannel(String channel, String description) {
        // Channels exist only from Android O; on older releases NotificationCompat ignores the
        // channel id given to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channelInfo = new NotificationChannel("1", channel, importance);
            channelInfo.setDescription(description);
            Context context = AppContextHolder.getAppContext();
            // Without a context or a NotificationManager the channel is not created, and the
            // failure is only logged.
            if (context == null) {
                HiAILog.i(TAG, "context is null");
                return;
            }

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                HiAILog.i(TAG, "notificationManager is null");
                return;
            }

            notificationManager.createNotificationChannel(channelInfo);
        }
    }

    /**
     * get Instance
     *
     * @return DownloadChannelNotifier object
     */
    public static DownloadChannelNotifier getInstance() {
        return ChannelManagerHolder.INSTANCE;
    }

    /**
     * show summary information
     * */
    public void showSummary() {
        if (PluginNotificationManager.getInstance().size() < 1) {
            return;
        }

        NotificationHelper.getInstance().postNotification(2, summaryNotification);
    }

    /**
     * Holder idiom: class initialisation creates the instance on the first getInstance call and is
     * thread-safe without explicit locking.
     */
    private static final class ChannelManagerHolder {
        private static final DownloadChannelNotifier INSTANCE = new DownloadChannelNotifier();
    }
}
