/*
 * Base for the higher protection levels; it logs creation and stores the system context before the
 * shared environment setup runs.
 */
package com.huawei.ids.provider;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

public abstract class AbsHighProtectLevelProvider extends AbsAiEngineProvider {
    private static final String TAG = "AbsHighProtectLevelProvider";

    @Override
    public boolean onCreate() {
        HiAILog.i(TAG, "onCreate");
        AppContextHolder.setSystemContext(getContext());
        super.onCreate();
        return true;
    }
}
