/*
 * Answers network questions from the active network's NetworkInfo. Each check needs a
 * ConnectivityManager and an active network, then isConnected, then a type comparison. A null
 * context or no active network makes every boolean check false and getNetworkType return
 * NETWORK_TYPE_NONE. Only the active network is examined, so Wi-Fi that is present but not active
 * reads as not connected.
 */
package com.huawei.hiai.pdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the download and update code asks for it.
 */
public final class NetworkUtil {
    /** No connection. */
    public static final int NETWORK_TYPE_NONE = -1;

    private NetworkUtil() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Wi-Fi that is itself metered: a phone's hotspot.
     */
    public static boolean isHotSpotConnected(Context context) {
        ConnectivityManager cm = connectivity(context);
        // Needs both conditions: the active network is Wi-Fi and the system marks it metered. A
        // metered mobile connection gives false.
        return isWifiConnected(context) && cm != null && cm.isActiveNetworkMetered();
    }

    public static boolean isBluetoothProxy(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_BLUETOOTH;
    }

    /**
     * The ConnectivityManager type of the active connection, or NETWORK_TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected network's ConnectivityManager type, such as TYPE_WIFI, is returned. An
        // active but unconnected network also gives NETWORK_TYPE_NONE.
        return info != null && info.isConnected() ? info.getType() : NETWORK_TYPE_NONE;
    }

    private static ConnectivityManager connectivity(Context context) {
        // A null context or a missing service gives null, which every caller treats as no network.
        return context == null ? null : context.getSystemService(ConnectivityManager.class);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = connectivity(context);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
