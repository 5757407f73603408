/*
 * Contract for app and process lookups by pid, app name and version, and TV device detection.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.ids.core.base.ContextHolder;

import java.util.Optional;

/**
 * APP related tool class
 *
 */
public interface IAppUtil {

    String getFirstPackageNameByPid(int pid);

    String getFirstProcessNameByPid(int pid);

    String getAppName();

    int getVersionCode();

    String getVersionName();

    Optional<Boolean> isTvDeviceType(ContextHolder context);
}
