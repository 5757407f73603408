/*
 * Reports the build as non-overseas; the result is always false.
 */
package com.huawei.ids.core.utils;

public class LocaleUtil {
    public static boolean isOverseasVersion() {
        return false;
    }
}
