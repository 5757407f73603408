/*
 * Keeps three process-wide Context references, set through static setters with no synchronization.
 * getAppContext falls back to the system context while no app context is set, so it yields null
 * only when both are unset.
 */
package com.huawei.hiai.utils;

import android.content.Context;

public class AppContextHolder{
    private static Context topUserContext;
    private static Context appContext;
    private static Context systemContext;

    public static Context getAppContext() {
        return appContext == null ? getSystemContext() : appContext;
    }

    public static Context getTopUserContext() {
        return topUserContext;
    }

    public static Context getSystemContext() {
        return systemContext;
    }

    public static boolean hasSystemContext() {
        return systemContext != null;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setTopUserContext(Context context) {
        topUserContext = context;
    }

    public static void setSystemContext(Context context) {
        systemContext = context;
    }
}
