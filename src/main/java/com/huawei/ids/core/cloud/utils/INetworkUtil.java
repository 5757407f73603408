package com.huawei.ids.core.cloud.utils;

import com.huawei.ids.core.base.ContextHolder;

/**
 * Network state as the cloud, sync and download parts ask for it.
 */
public interface INetworkUtil {
    /**
     * isNetworkConnected
     *
     * @param contextHolder context
     * @return whether a network is connected
     */
    boolean isNetworkConnected(ContextHolder contextHolder);

    /**
     * isWifiConnected
     *
     * @param contextHolder context
     * @return whether the connection is Wi-Fi
     */
    boolean isWifiConnected(ContextHolder contextHolder);

    /**
     * isHotSpotConnected
     *
     * @param contextHolder context
     * @return whether the Wi-Fi is a metered hotspot
     */
    boolean isHotSpotConnected(ContextHolder contextHolder);

    /**
     * getNetworkType
     *
     * @return the ConnectivityManager type of the active connection, -1 when none
     */
    int getNetworkType();
}
