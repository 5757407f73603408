/*
 * Answers INetworkUtil queries by turning the caller's ContextHolder into an Android Context and
 * passing it to the engine's pdk NetworkUtil, whose answer comes back unchanged. All four queries
 * share toContext. getNetworkType takes no holder, so it resolves the application-wide one from
 * ContextHolder.getAppContext().
 */
package com.huawei.ids.core.cloud.utils;

import android.content.Context;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.utils.log.Logger;

/**
 * INetworkUtil on the ConnectivityManager, through the engine's pdk NetworkUtil.
 */
public class NetworkUtil implements INetworkUtil {
    private static final String TAG = "NetworkUtil";

    @Override
    public boolean isNetworkConnected(ContextHolder contextHolder) {
        return com.huawei.hiai.pdk.utils.NetworkUtil.isNetworkConnected(toContext(contextHolder));
    }

    @Override
    public boolean isWifiConnected(ContextHolder contextHolder) {
        return com.huawei.hiai.pdk.utils.NetworkUtil.isWifiConnected(toContext(contextHolder));
    }

    @Override
    public boolean isHotSpotConnected(ContextHolder contextHolder) {
        return com.huawei.hiai.pdk.utils.NetworkUtil.isHotSpotConnected(toContext(contextHolder));
    }

    @Override
    public int getNetworkType() {
        return com.huawei.hiai.pdk.utils.NetworkUtil.getNetworkType(toContext(ContextHolder.getAppContext()));
    }

    /**
     * When AndroidContext cannot resolve the holder it throws IdsException. The error is logged
     * and null is passed to the pdk call in place of a Context, so the query still runs instead of
     * throwing.
     */
    private static Context toContext(ContextHolder contextHolder) {
        try {
            return AndroidContext.getContext(contextHolder);
        } catch (IdsException e) {
            Logger.error(TAG, "no context: %s", e.getMessage());
            return null;
        }
    }
}
