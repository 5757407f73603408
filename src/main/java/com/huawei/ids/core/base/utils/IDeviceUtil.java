/*
 * Contract for OS, ROM, device type and product name strings.
 */
package com.huawei.ids.core.base.utils;

/**
 * Cellphone information
 *
 */
public interface IDeviceUtil {

    String getOsVersion();

    String getRomVersion();

    String getDeviceType();

    String getProductName();
}
