/*
 * Decides whether algorithm versions must be resynced by comparing the installed version code with
 * the one stored in preferences, and stores the installed code after a successful sync.
 * ModelManager creates one per attempt and calls syncSuccess only after the sync worked.
 */
package com.huawei.hiai.core.aimodel;

import android.content.Context;

import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PreferencesUtil;

class ModelSyncStrategy implements IModelContract.ISyncStrategy {
    private static final String TAG = ModelSyncStrategy.class.getSimpleName();

    private static final String ENGINE_VERSION_CODE = "engine_version_code";

    private Context mContext;

    ModelSyncStrategy(Context context) {
        mContext = context;
    }

    @Override
    public boolean isNecessaryToSync() {
        if (mContext == null) {
            HiAILog.e(TAG, "mContext is null");
            return false;
        }

        int currentVersionCode = AppUtil.getVersionCode(mContext);
        // Defaults to 0 when nothing is stored, so the first run syncs unless the installed
        // version code is itself 0.
        int localVersionCode = PreferencesUtil.getPrefInt(mContext, ENGINE_VERSION_CODE, 0);
        if (currentVersionCode != localVersionCode) {
            HiAILog.d(TAG, "currentVersion: " + currentVersionCode + " | localVersion: " + localVersionCode);
            return true;
        }
        return false;
    }

    @Override
    public void syncSuccess() {
        HiAILog.d(TAG, "syncSuccess");
        if (mContext == null) {
            HiAILog.e(TAG, "mContext is null");
            return;
        }
        int currentVersionCode = AppUtil.getVersionCode(mContext);
        PreferencesUtil.storePrefInt(mContext, ENGINE_VERSION_CODE, currentVersionCode);
    }
}
