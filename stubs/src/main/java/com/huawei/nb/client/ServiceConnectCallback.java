package com.huawei.nb.client;

/**
 * Stand-in for the platform data service's connection callback.
 */
public interface ServiceConnectCallback {
    void onConnect();

    void onDisconnect();
}
