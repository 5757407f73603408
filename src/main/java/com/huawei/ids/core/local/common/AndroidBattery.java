/*
 * Adapts the platform BatteryManager to IBatteryManager by forwarding property and charging
 * queries to the wrapped instance.
 */
package com.huawei.ids.core.local.common;

import android.os.BatteryManager;

import com.huawei.ids.core.base.SystemServiceHolder;

/**
 * 电池模块封装类
 *
 */
public class AndroidBattery implements IBatteryManager, SystemServiceHolder {
    private BatteryManager batteryManager;

    public AndroidBattery(BatteryManager batteryManager) {
        this.batteryManager = batteryManager;
    }

    public BatteryManager getBatteryManager() {
        return batteryManager;
    }

    @Override
    public int getIntProperty(int id) {
        return batteryManager.getIntProperty(id);
    }

    @Override
    public boolean isCharging() {
        return batteryManager.isCharging();
    }

    @Override
    public Object getSystemService() {
        // Returns this wrapper, not the raw BatteryManager; getBatteryManager gives the platform
        // object.
        return this;
    }
}
