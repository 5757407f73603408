/*
 * Stand-in for the platform data service's connection callback.
 */
package com.huawei.nb.client;

public interface ServiceConnectCallback {
    void onConnect();

    void onDisconnect();
}
