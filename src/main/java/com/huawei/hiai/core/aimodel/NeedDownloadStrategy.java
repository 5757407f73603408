/*
 * Singleton rule that decides from a ModelInformation whether a model must be downloaded. The
 * checks run in a fixed order: a getAppVersionOdmf() value of 0 or an empty model path means
 * download; a null supported-version list means no download; otherwise a download is needed only
 * when the app version is missing from that list.
 */
package com.huawei.hiai.core.aimodel;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Arrays;
import java.util.List;

public class NeedDownloadStrategy implements IModelContract.INeedDownloadStrategy {
    private static final String TAG = NeedDownloadStrategy.class.getSimpleName();

    private NeedDownloadStrategy() {
    }

    public static final NeedDownloadStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isNeedDownload(ModelInformation modelInformation) {
        HiAILog.d(TAG, "isNeedDownload");

        if (modelInformation.getAppVersionOdmf() == 0) {
            HiAILog.d(TAG, "appVersionODMF is 0");
            return true;
        }

        if (TextUtils.isEmpty(modelInformation.getModelPath())) {
            HiAILog.d(TAG, "modelPath is empty");
            return true;
        }

        List<String> versionList = modelInformation.getSupportedAppVersions();
        if (versionList == null) {
            HiAILog.d(TAG, "versionList is null");
            return false;
        }

        int appVersion = modelInformation.getAppVersion();
        HiAILog.d(TAG, "appVersion: "
            + appVersion + " | versionList: "
            + Arrays.toString(versionList.toArray(new String[0])));
        // Versions compare as decimal strings: appVersion 3 matches "3" but not "03" or " 3".
        if (!versionList.contains(Integer.toString(appVersion))) {
            HiAILog.d(TAG, "versionList doesn't contain appVersion");
            return true;
        }

        return false;
    }

    private static class SingletonHolder {
        private static final NeedDownloadStrategy INSTANCE = new NeedDownloadStrategy();
    }
}
