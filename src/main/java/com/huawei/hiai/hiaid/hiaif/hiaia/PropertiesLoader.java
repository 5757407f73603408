/*
 * Reads a Java properties file from the app's assets into a Properties object. Any I/O failure,
 * including a missing asset, is logged instead of thrown, and the possibly empty object is still
 * returned, so callers fall back to their defaults.
 */
package com.huawei.hiai.hiaid.hiaif.hiaia;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {
    private static final String LOG_TAG = "f";

    /**
     * Load ApiCallTimesLimit properties
     *
     * @param context The context to load properties from.
     * @return The loaded Properties object.
     */
    public static Properties loadApiCallTimesLimit(Context context) {
        // CallLimiter reads all of its limits from this asset, whose name has no extension.
        return loadProperties(context, "apiCallTimesLimit");
    }

    public static Properties loadProperties(Context context, String propertiesFileName) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // 获取 assets 管理器
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(propertiesFileName);
            properties.load(inputStream);
        } catch (IOException e) {
            HiAILog.e(LOG_TAG, "getProperties error ");
        } finally {
            // The stream is closed whether or not loading succeeded; a failure on close is only
            // logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HiAILog.e(LOG_TAG, "getProperties error ");
                }
            }
        }
        return properties;
    }
}
