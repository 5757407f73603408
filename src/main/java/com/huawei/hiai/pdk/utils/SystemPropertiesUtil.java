/*
 * Reads system properties by reflection on the framework's SystemProperties class. The caller's
 * default replaces an empty value or any failure, and the remaining methods build device checks on
 * getProp.
 */
package com.huawei.hiai.pdk.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * System properties read through android.os.SystemProperties.
 */
public final class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    private SystemPropertiesUtil() {
    }

    public static String getProp(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, defaultValue);
            // An empty value is replaced by the default, so getProp returns "" only when the
            // default is "".
            return value instanceof String && !((String) value).isEmpty() ? (String) value : defaultValue;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflection failure or runtime error is logged with the key and answered with the
            // default.
            HiAILog.e(TAG, "getProp failed: " + key);
            return defaultValue;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isBetaType() {
        // An exact string comparison: an unset property reads as "" and gives false.
        return "3".equals(getProp("ro.logsystem.usertype", ""));
    }

    public static boolean isChinaArea() {
        // With the default "CN", an unset region counts as China. The comparison ignores case.
        return "CN".equalsIgnoreCase(getProp("ro.product.locale.region", "CN"));
    }
}
