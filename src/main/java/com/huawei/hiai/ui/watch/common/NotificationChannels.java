/*
 * Registers a notification channel for a known id and sets that id on a notification builder.
 * applyChannel does nothing when the context or builder is null. Otherwise createChannel builds
 * the channel and registers it only when both the channel and the system NotificationManager
 * exist. The builder receives the id even when no channel was built.
 */
package com.huawei.hiai.ui.watch.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationChannels {
    public static void applyChannel(Context context, Notification.Builder builder, String channelId) {
        if (context == null || builder == null) {
            return;
        }
        createChannel(context, channelId);
        builder.setChannelId(channelId);
    }

    // Only the default and low importance channels are known; any other id yields no channel.
    private static NotificationChannel buildChannel(Context context, String channelId) {
        if (channelId.equals("HwHiAiEngine_Default")) {
            // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT and 2 below is
            // IMPORTANCE_LOW. Both channels use the same display name resource, so only their ids
            // and importance differ.
            return new NotificationChannel("HwHiAiEngine_Default", context.getText(2131755242), 3);
        }
        if (channelId.equals("HwHiAiEngine_Low")) {
            return new NotificationChannel("HwHiAiEngine_Low", context.getText(2131755242), 2);
        }
        return null;
    }

    private static void createChannel(Context context, String channelId) {
        NotificationChannel channel = buildChannel(context, channelId);
        NotificationManager manager = getNotificationManager(context);
        if (channel != null && manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(NotificationManager.class);
    }
}
