/*
 * Default IApkLocaleUtil that always reports the app as not overseas.
 */
package com.huawei.ids.core.base.utils;

public class DefaultApkLocaleUtil implements IApkLocaleUtil {
    @Override
    public boolean isOversea() {
        return false;
    }
}
