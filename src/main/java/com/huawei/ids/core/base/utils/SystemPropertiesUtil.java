/*
 * Reads an Android system property by looking up android.os.SystemProperties by name and invoking
 * its get method with (key, defaultValue) through the Reflect helper, falling back to the caller's
 * default on failure.
 */
package com.huawei.ids.core.base.utils;

import android.text.TextUtils;

import com.huawei.intelligence.utils.log.Logger;

/**
 * Android 基础组件-->SystemProperties工具类
 */
public class SystemPropertiesUtil implements ISystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    private static final String METHOD_GET = "get";


    @Override
    public String getProp(String key, String defaultValue) {
        // Ends in one of three ways: a non-String result returns defaultValue at once, a
        // reflective or security exception leaves value null, and a null or empty value also
        // yields defaultValue. An empty string is returned only when defaultValue is itself empty.
        String value = null;
        try {
            Object obj = Reflect.Builder.on(SYSTEM_PROPERTIES_CLASS_NAME).create()
                .call(METHOD_GET, String.class, String.class)
                .invoke(key, defaultValue);
            if (obj instanceof String) {
                value = (String) obj;
            } else {
                Logger.error(TAG, "it's not instanceof String");
                return defaultValue;
            }
        } catch (ReflectiveOperationException | SecurityException e) {
            Logger.error(TAG, "getPropError");
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }
}
