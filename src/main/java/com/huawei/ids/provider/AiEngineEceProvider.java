/*
 * Provider variant reporting the ECE level, which getIdsUri treats like DE.
 */
package com.huawei.ids.provider;

public class AiEngineEceProvider extends AbsHighProtectLevelProvider {
    private static final String TAG = "AiEngineEceProvider";

    @Override
    String getProtectLevel() {
        return "ECE";
    }
}
