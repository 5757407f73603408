/*
 * Reports whether the app is running in an overseas setting.
 */
package com.huawei.ids.core.base.utils;

public interface IApkLocaleUtil {
    boolean isOversea();
}
