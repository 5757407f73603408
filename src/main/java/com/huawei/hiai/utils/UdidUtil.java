/*
 * Returns a device identifier. getUdid checks the engine settings switch first and returns a fixed
 * marker string when it is off. Otherwise it asks BuildEx.getUDID, and falls back to the
 * reflective getHarmonyUdid when that gives null. Either path can return null when no identifier
 * is obtained.
 */
package com.huawei.hiai.utils;

import android.content.Context;

import com.huawei.android.os.BuildEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UdidUtil {
    private final static String TAG = "l0";

    public static String getHarmonyUdid() {
        String udid = null;
        try {
            Class<?> buildExClass = Class.forName("com.huawei.android.os.BuildEx");
            Method getUDID = buildExClass.getDeclaredMethod("getHarmonyUDID");
            // The target is a static method, so the receiver argument is ignored. A non-String
            // result leaves udid null.
            Object udidObj = getUDID.invoke(buildExClass);
            if (udidObj instanceof String) {
                udid = (String) udidObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            HiAILog.e(TAG, "get HarmonyUDID failed ");
        }
        return udid;
    }

    public static String getUdid() {
            Context context = AppContextHolder.getAppContext();
            // The settings check runs before any identifier lookup, so callers get the marker
            // string, a real id, or null.
            if (!AiEngineSettings.getInstance(context).isAiEngineCenterOpen()) {
                return "AiEngineCenterClosed";
            }

        String udid = null;
        try {
            udid = BuildEx.getUDID();
        } catch (NoExtAPIException e) {
            HiAILog.e(TAG, "get UDID failed ");
        }
        if (udid == null) {
            udid = getHarmonyUdid();
        }
        return udid;
    }
}
