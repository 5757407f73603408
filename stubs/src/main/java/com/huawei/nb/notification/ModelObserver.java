package com.huawei.nb.notification;

/**
 * Stand-in for the platform data service's model observer.
 */
public interface ModelObserver {
    void onModelChanged(ChangeNotification notification);
}
