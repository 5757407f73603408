/*
 * Decides whether a model described by a ModelInformation fits the running app, through one shared
 * instance obtained from getInstance. isModelMatched runs its checks in a fixed order and returns
 * false at the first one that fails, logging which check it was.
 */
package com.huawei.hiai.core.aimodel;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Arrays;
import java.util.List;

public class MatchModelStrategy implements IModelContract.IMatchModelStrategy {
    private static final String TAG = MatchModelStrategy.class.getSimpleName();

    // Ensure thread safe
    private static class SingletonHolder {
        /**
         * INSTANCE is created only when SingletonHolder is first loaded, which happens on the
         * first getInstance call; JVM class initialization makes that happen once even if several
         * threads call at the same time.
         */
        private static final MatchModelStrategy INSTANCE = new MatchModelStrategy();
    }

    private MatchModelStrategy() {
    }

    public static final MatchModelStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isModelMatched(ModelInformation modelInfo) {
        HiAILog.d(TAG, "isModelMatched");
        int appVersion = modelInfo.getAppVersion();
        // A version of -1 marks an unknown algorithm version and never matches, even if "-1" were
        // in the supported list.
        if (appVersion == -1) {
            HiAILog.d(TAG, "unknown algorithm version of resId");
            return false;
        }

        if (modelInfo.getAppVersionOdmf() == 0) {
            HiAILog.d(TAG, "appVersionODMF is 0");
            return false;
        }

        String modelPath = modelInfo.getModelPath();
        if (TextUtils.isEmpty(modelPath)) {
            HiAILog.d(TAG, "modelPath is empty");
            return false;
        }

        List<String> versionList = modelInfo.getSupportedAppVersions();
        if (versionList == null) {
            HiAILog.d(TAG, "support app version is null");
            return false;
        }

        HiAILog.d(TAG, "appVersion: " + appVersion + " | versionList: " + Arrays.toString(versionList.toArray(new String[0])));
        // Versions are compared as decimal strings, so appVersion 3 matches the entry "3" but not
        // "03" or " 3".
        if (!versionList.contains(Integer.toString(appVersion))) {
            HiAILog.d(TAG, "versionList doesn't include appVersion");
            return false;
        }

        return true;
    }
}
