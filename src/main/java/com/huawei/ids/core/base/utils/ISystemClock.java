package com.huawei.ids.core.base.utils;

/**
 * Values restart from zero after a reboot, so they are suitable only for measuring intervals.
 */
public interface ISystemClock {
    /**
     * Duration since device reboot
     *
     * @return duration since device reboot
     */
    long getElapsedRealtime();
}
