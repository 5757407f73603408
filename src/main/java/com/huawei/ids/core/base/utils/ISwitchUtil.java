/*
 * Reports the main switch and the auto-update switch states.
 */
package com.huawei.ids.core.base.utils;

public interface ISwitchUtil {
    boolean isMainSwitchOn();

    boolean isAutoUpdateSwitchOn();
}
