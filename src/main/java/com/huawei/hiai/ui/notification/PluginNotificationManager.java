/*
 * Singleton registry that maps plugin names to their download notifications, held in a
 * ConcurrentHashMap so broadcast and download threads can share it. register adds or replaces an
 * entry, and unregisterAll empties the map. refreshAll reposts the group summary and then each
 * entry's current state. size lets DownloadChannelNotifier skip the summary when nothing is
 * registered. showDownloadFailed is the path that CancelReceiver reaches when the user taps
 * cancel.
 */
package com.huawei.hiai.ui.notification;

import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Plugin notification Manager
 * */
public class PluginNotificationManager {
    private static final String TAG = "k";

    /**
     * Keys are plugin names; registering the same name again replaces the earlier notification.
     */
    private ConcurrentMap<String, DownloadNotification> notificationMap = new ConcurrentHashMap<>();

    private PluginNotificationManager() {
    }

    /**
     * getInstance
     *
     * @return PluginNotificationManager object
     */
    public static PluginNotificationManager getInstance() {
        return PluginManagerHolder.INSTANCE;
    }

    /**
     * show download failed notifications
     *
     * @param pluginName plugin name
     * */
    public void showDownloadFailed(String pluginName) {
        HiAILog.i(TAG, "show download failed : " + pluginName);
        if (notificationMap.isEmpty()) {
            HiAILog.i(TAG, "notificationMap is empty");
            return;
        }

        if (!notificationMap.containsKey(pluginName)) {
            HiAILog.i(TAG, "notificationMap is not contain  " + pluginName);
            return;
        }

        DownloadNotification manager = notificationMap.get(pluginName);
        // Only NotificationBase subclasses carry the NotificationInfo and resource info used
        // below; other implementations are logged and ignored.
        if (!(manager instanceof NotificationBase)) {
            HiAILog.i(TAG, "pluginDownloadNotification transfer fail");
            return;
        }

        NotificationBase baseInfo = (NotificationBase) manager;

        NotificationInfo notificationInfo = baseInfo.getNotificationInfo();
        // The failed flag is set on both branches below.
        notificationInfo.setFailed(true);
        PluginResourceInfo pluginResourceInfo = baseInfo.getResourceInfo();
        // A notification already flagged canceled has the flag cleared and is shown in its initial
        // state. Otherwise the download is force-stopped through a new ResourceAgentImpl.
        if (notificationInfo.isCanceled()) {
            HiAILog.i(TAG, "this notification is canceled");
            notificationInfo.setCanceled(false);
            manager.showInitial();
        } else {
            ResourceAgentImpl resourceAgent = new ResourceAgentImpl();
            resourceAgent.forceStopDownloading(pluginResourceInfo);
        }
    }

    /**
     * get the size of notificationMap
     *
     * @return the size
     */
    public int size() {
        return notificationMap.size();
    }

    /**
     * refresh all download notification information
     * */
    public void refreshAll() {
        if (notificationMap.size() == 0) {
            HiAILog.i(TAG, "there is no notification needed to refresh");
            return;
        }

        // showSummary checks size again, and size is nonzero here, so the summary is always posted
        // before the entries are refreshed.
        DownloadChannelNotifier.getInstance().showSummary();
        for (DownloadNotification managerBase : notificationMap.values()) {
            managerBase.refresh();
        }
    }

    /**
     * add Notification
     *
     * @param pluginName plugin name
     * @param downloadNotification notification
     * */
    public void register(String pluginName, DownloadNotification downloadNotification) {
        notificationMap.put(pluginName, downloadNotification);
    }


    /**
     * remove all Notifications
     */
    public void unregisterAll() {
        HiAILog.i(TAG, "unRegister all of notifications");
        notificationMap.clear();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static final class PluginManagerHolder {
        private static final PluginNotificationManager INSTANCE = new PluginNotificationManager();
    }
}
