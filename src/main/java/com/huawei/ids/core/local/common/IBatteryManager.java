package com.huawei.ids.core.local.common;

/**
 * 电池信息查询接口类
 *
 */
public interface IBatteryManager {
    /**
     * 电池电量
     */
    int BATTERY_PROPERTY_CAPACITY = 4;

    /**
     * Return the value of a specific battery property that's an integer.
     *
     * @param id identifiers for battery properties
     * @return value of battery property
     */
    int getIntProperty(int id);

    /**
     * Return if device is charging.
     *
     * @return if device is charging
     */
    boolean isCharging();
}
