/*
 * Turns a JSON string into an IdsConfig with Gson, reporting every failure as an empty Optional.
 * Callers check isValid themselves.
 */
package com.huawei.ids.config;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.config.bean.IdsConfig;

import java.util.Optional;

/**
 * 文件解析类
 *
 */
public class ConfigParser {
    private static final String TAG = "ConfigParser";

    private ConfigParser() {
    }

    /**
     * 解析idsConfig其中的内容为IdsConfig
     *
     * @param content job config string
     * @return idsConfig
     */
    public static Optional<IdsConfig> parse(String content) {
        // Null and empty strings stop here without reaching Gson.
        if (TextUtils.isEmpty(content)) {
            HiAILog.e(TAG, "parse content is empty");
            return Optional.empty();
        }
        try {
            IdsConfig config = GsonUtil.getGson().fromJson(content, new TypeToken<IdsConfig>() {
            }.getType());
            // Gson can return null rather than throw, so null also maps to empty.
            if (config == null) {
                HiAILog.e(TAG, "ids config from json is invalid");
                return Optional.empty();
            }
            return Optional.of(config);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "parse json string occurs JsonSyntaxException");
        }
        // Reached only after a JsonSyntaxException; other runtime exceptions from Gson propagate
        // to the caller.
        return Optional.empty();
    }
}
