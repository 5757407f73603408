package com.huawei.ids.core.base.utils;

/**
 * Information about system locale, device ID, etc.
 *
 */
public interface ISystemUtil {

    /**
     * Both values come from the implementation supplied at runtime.
     */
    String getSystemLocation();

    String getDeviceId();
}
