/*
 * Static null-safe emptiness check for any CharSequence; the private constructor blocks
 * instantiation.
 */
package com.huawei.ids.core.base.utils;

/**
 * 字符串工具类
 */
public class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
