/*
 * Implements ISwitchUtil with both the main and auto-update switches fixed on, so each query
 * returns true.
 */
package com.huawei.ids.core.base.utils;

/**
 * 自动更新开关工具类
 */
public class SwitchUtil implements ISwitchUtil {
    @Override
    public boolean isMainSwitchOn() {
        return true;
    }

    @Override
    public boolean isAutoUpdateSwitchOn() {
        return true;
    }
}
