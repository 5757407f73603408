/*
 * Holds the four values that MatchModelStrategy.isModelMatched checks: app version, ODMF app
 * version, model path and supported version strings. They are set in the constructor and exposed
 * through getters only.
 */
package com.huawei.hiai.core.aimodel;

import java.util.List;

public class ModelInformation {
    private int mAppVersion;

    private int mAppVersionOdmf;

    private String mModelPath;

    private List<String> mSupportedAppVersions;

    /**
     * Stores the arguments without checks. Null or sentinel values are kept and rejected later by
     * isModelMatched, and the list reference is kept as given, so later changes by the caller show
     * through getSupportedAppVersions.
     */
    public ModelInformation(int appVersion, int appVersionOdmf, String modelPath, List<String> supportedAppVersions) {
        mAppVersion = appVersion;
        mAppVersionOdmf = appVersionOdmf;
        mModelPath = modelPath;
        mSupportedAppVersions = supportedAppVersions;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public int getAppVersionOdmf() {
        return mAppVersionOdmf;
    }

    public String getModelPath() {
        return mModelPath;
    }

    public List<String> getSupportedAppVersions() {
        return mSupportedAppVersions;
    }
}
