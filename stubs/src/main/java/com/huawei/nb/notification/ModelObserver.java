/*
 * Stand-in for the platform data service's model observer.
 */
package com.huawei.nb.notification;

public interface ModelObserver {
    void onModelChanged(ChangeNotification notification);
}
