/*
 * Writes one auto-update choice into two engine settings, in this order: the engine center switch
 * and then model auto-update, both through the AiEngineSettings instance for the given context.
 */
package com.huawei.hiai.ui.watch.common;

import android.content.Context;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;

public class WatchSettings {
    private static final String TAG = "WatchSetting";

    public static void applyAutoUpdate(Context context, boolean checkState) {
        HiAILog.d(TAG, "handleAutoUpdateValue checkState: " + checkState);
        AiEngineSettings hiAIEngineSettings = AiEngineSettings.getInstance(context);
        hiAIEngineSettings.setAiEngineCenterEnabled(checkState);
        hiAIEngineSettings.setAutoUpdateModelEnabled(checkState);
    }
}
