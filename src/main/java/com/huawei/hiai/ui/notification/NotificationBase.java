package com.huawei.hiai.ui.notification;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;

/**
 * Notification Base class
 * */
public abstract class NotificationBase {

    private PluginResourceInfo resourceInfo;

    private NotificationInfo notificationInfo;

    /**
     * Current display state. Subclasses swap it on each transition and delegate show and progress
     * calls to it.
     */
    protected NotificationState state;

    /**
     * construct function
     * @param resourceInfo plugin resource information
     * @param notificationInfo Notification information
     * */
    public NotificationBase(PluginResourceInfo resourceInfo, NotificationInfo notificationInfo) {
        // Both objects are held by reference, so flags set on notificationInfo are seen by every
        // state object.
        this.resourceInfo = resourceInfo;
        this.notificationInfo = notificationInfo;
    }

    /**
     * get notificationInfo
     *
     * @return notificationInfo
     * */
    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    /**
     * get notification resource
     *
     * @return PluginResourceInfo
     * */
    public PluginResourceInfo getResourceInfo() {
        return resourceInfo;
    }
}
