/*
 * Checks request parameters before use and rejects bad input by logging an error and throwing an
 * IdsException with IdsStatusCode.PARAM_INVALID; a call that returns normally means the input
 * passed.
 */
package com.huawei.ids.sdk.utils;

import android.text.TextUtils;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;

import java.util.List;
import java.util.Map;

/**
 * 参数校验
 */
public class CheckParamUtil {
    private static final String TAG = "CheckParamUtil";

    private CheckParamUtil() {
    }

    /**
     * 校验列表参数
     *
     * @param values 待校验数据
     * @throws IdsException 参数为空
     */
    public static void checkListValues(List<String> values) throws IdsException {
        // Rejects a null list, an empty list, or a list holding any null or empty string; for
        // example ["a", ""] fails on its second element.
        if (values == null || values.isEmpty() || values.stream().anyMatch(TextUtils::isEmpty)) {
            Logger.error(TAG, "values is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "values is null or empty");
        }
    }

    /**
     * 校验非空键值参数
     *
     * @param values 待校验数据
     * @throws IdsException 参数为空
     */
    public static <T> void checkMapValues(Map<String, T> values) throws IdsException {
        // Rejects a null or empty map, any null or empty key, or any null value; an empty-string
        // value is accepted because only the values are tested against null.
        if (values == null || values.isEmpty() || values.entrySet().stream()
                .anyMatch(entry -> TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null)) {
            Logger.error(TAG, "values is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "values is null or empty");
        }
    }
}
