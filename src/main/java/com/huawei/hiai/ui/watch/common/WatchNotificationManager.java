/*
 * Posts one-off notifications about installed plugins and failed plugin updates through a single
 * shared instance. Each public notify method first rebuilds the builder and manager fields, with
 * either the plain text or the plural text builder, and then posts under the caller's id. Those
 * fields therefore hold only the most recently built notification. Both builders take their text
 * from a resource and use it as both content text and big text. Both put the notification in one
 * fixed group and apply the default channel from NotificationChannels.
 */
package com.huawei.hiai.ui.watch.common;

import android.app.Notification;
import android.app.NotificationManager;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.Locale;

public class WatchNotificationManager {
    private static final String TAG = "WatchNotificationManager";
    private static WatchNotificationManager instance = new WatchNotificationManager();
    /**
     * Replaced on every notify call; it is read right after the build step that sets it.
     */
    private Notification.Builder builder;
    private NotificationManager manager;

    private WatchNotificationManager() {
    }

    public static WatchNotificationManager getInstance() {
        return instance;
    }

    private void buildNotification(int content, String param) {
        // The resource string is a format pattern that receives param as its argument. Locale.ROOT
        // keeps number and argument formatting independent of the device language.
        String description = String.format(Locale.ROOT, AppContextHolder.getAppContext().getString(content), param);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(description);
        this.builder = new Notification.Builder(AppContextHolder.getAppContext()).setSmallIcon(2131231157).setStyle(bigTextStyle).setContentText(description).setGroup("com.huawei.hiai.notification.group");
        NotificationChannels.applyChannel(AppContextHolder.getAppContext(), this.builder, "HwHiAiEngine_Default");
        this.manager = (NotificationManager) AppContextHolder.getAppContext().getSystemService(NotificationManager.class);
    }

    private void buildPluralNotification(int id, int pluralSize, String param) {
        // getQuantityString picks the plural form that matches pluralSize. It passes pluralSize as
        // the first format argument and param as the second, so a size of 1 selects the "one" form
        // in English and fills in "1".
        String description = AppContextHolder.getAppContext().getResources().getQuantityString(id, pluralSize, Integer.valueOf(pluralSize), param);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(description);
        this.builder = new Notification.Builder(AppContextHolder.getAppContext()).setSmallIcon(2131231157).setStyle(bigTextStyle).setContentText(description).setGroup("com.huawei.hiai.notification.group");
        NotificationChannels.applyChannel(AppContextHolder.getAppContext(), this.builder, "HwHiAiEngine_Default");
        this.manager = (NotificationManager) AppContextHolder.getAppContext().getSystemService(NotificationManager.class);
    }

    public void notifyPluginInstalled(int id, int content, String param) {
        HiAILog.i(TAG, "Plugin install and update notify.");
        buildNotification(content, param);
        NotificationManager notificationManager = this.manager;
        if (notificationManager != null) {
            // getNotification is the older equivalent of build(). Posting again with the same id
            // replaces the earlier notification instead of adding another.
            notificationManager.notify(id, this.builder.getNotification());
        }
    }

    public void notifyPluginUpdateFailed(int id, int pluralId, int pluralSize, String param) {
        HiAILog.i(TAG, "Plugin update failed notify.");
        buildPluralNotification(pluralId, pluralSize, param);
        NotificationManager notificationManager = this.manager;
        if (notificationManager != null) {
            // The caller's id, not pluralId, identifies the posted notification, so a later
            // failure notice with the same id replaces this one.
            notificationManager.notify(id, this.builder.getNotification());
        }
    }
}
