/*
 * Reads two switches from AiEngineSettings: model auto-update and the engine centre main switch.
 * The settings instance is looked up with the application context on every call.
 */
package com.huawei.ids.adapter;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.ids.core.base.utils.ISwitchUtil;

/**
 * 获取开关状态
 */
public class HiAiSwitchUtil implements ISwitchUtil {
    @Override
    public boolean isAutoUpdateSwitchOn() {
        return AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAutoUpdateModelEnabled();
    }

    @Override
    public boolean isMainSwitchOn() {
        return AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen();
    }
}
