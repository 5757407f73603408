/*
 * Keeps one lazily created, process-wide AwarenessFunctionManager; getInstance is synchronized, so
 * concurrent first calls still build a single instance. initMapFeatureLoader is static, needs no
 * instance, and does nothing except write a debug log entry.
 */
package com.huawei.hiai.awareness;

import android.app.Application;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * awareness map feature function manager.
 *
 */
public class AwarenessFunctionManager {
    private static final String TAG = AwarenessFunctionManager.class.getSimpleName();

    private static AwarenessFunctionManager sInstanceOversea = null;

    private AwarenessFunctionManager() {
        HiAILog.d(TAG, "CAWARENESS: AwarenessFunctionManager()");
    }

    public static synchronized AwarenessFunctionManager getInstance() {
        if (sInstanceOversea == null) {
            sInstanceOversea = new AwarenessFunctionManager();
        }
        return sInstanceOversea;
    }

    public static void initMapFeatureLoader(Application application) {
        HiAILog.d(TAG,"CAWARENESS: initMapFeatureLoader()");
    }


}
