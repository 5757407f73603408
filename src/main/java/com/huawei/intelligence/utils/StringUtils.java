/*
 * null counts as both empty and blank. "  " is blank, since trim removes it, but it is not empty.
 */
package com.huawei.intelligence.utils;

/**
 * String checks shared by the intelligence modules.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
