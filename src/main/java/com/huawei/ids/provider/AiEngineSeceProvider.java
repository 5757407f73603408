/*
 * Provider variant reporting the SECE level, which getIdsUri treats like DE.
 */
package com.huawei.ids.provider;

public class AiEngineSeceProvider extends AbsHighProtectLevelProvider {
    private static final String TAG = "AiEngineSeceProvider";

    @Override
    String getProtectLevel() {
        return "SECE";
    }
}
