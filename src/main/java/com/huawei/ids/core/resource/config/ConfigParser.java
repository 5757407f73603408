/*
 * Turns a JSON string into an IdsConfig with the shared Gson instance and reports every handled
 * failure as an empty Optional instead of throwing.
 */
package com.huawei.ids.core.resource.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.resource.config.bean.IdsConfig;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;

/**
 * 配置文件解析类
 *
 */
public class ConfigParser {
    private static final String TAG = "ConfigParser";

    private ConfigParser() {
    }

    /**
     * 根据json字符串解析得到配置信息对象
     *
     * @param content json字符串
     * @return IdsConfig配置信息对象
     */
    public static Optional<IdsConfig> parse(String content) {
        // Blank content returns empty before Gson is called.
        if (StringUtils.isBlank(content)) {
            Logger.error(TAG, "parse content is empty");
            return Optional.empty();
        }
        try {
            Gson gson = GsonUtil.getGson();
            // The result is not checked with isValid here; ConfigManager does that check.
            IdsConfig idsConfig = gson.fromJson(content, new TypeToken<IdsConfig>() {
            }.getType());
            // Gson can return null, for example for the JSON literal null, so that case is treated
            // as a failure.
            if (idsConfig == null) {
                Logger.error(TAG, "ids config from json is invalid");
                return Optional.empty();
            }
            return Optional.of(idsConfig);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "parse json string occurs JsonSyntaxException");
            return Optional.empty();
        }
    }
}
