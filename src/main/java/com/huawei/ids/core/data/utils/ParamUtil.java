/*
 * Reads a required string parameter from a loosely typed map and returns empty when the map is
 * null, the key is absent, the value is not a String, or the string is blank.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

/**
 * param util to valid params
 *
 */
public class ParamUtil {
    private static final String TAG = "IdsParamUtil";

    private ParamUtil() {
    }

    /**
     * get non empty string from params map
     *
     */
    public static Optional<String> getStringFromMap(Map<String, Object> params, String key) {
        if (params == null) {
            Logger.error(TAG, "map is null");
            return Optional.empty();
        }
        Object obj = params.get(key);
        if (obj instanceof String) {
            String str = (String)obj;
            if (!StringUtils.isBlank(str)) {
                return Optional.of(str);
            }
        }
        // All of these failures reach this same log line and empty result, with the key passed as
        // the format argument.
        Logger.error(TAG, "getStringFromMap is empty or not string, use key:%s", key);
        return Optional.empty();
    }
}
