package com.huawei.hiai.pdk.bigreport;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Hands the engine's big-data reports on; this build has no analytics service, so they are logged.
 */
public class ReportCoreManager {
    private static final String TAG = "ReportCoreManager";

    private static final ReportCoreManager INSTANCE = new ReportCoreManager();

    public static ReportCoreManager getInstance() {
        return INSTANCE;
    }

    public void onOriginDataReport(String type, DOriginInfo info) {
        HiAILog.i(TAG, "origin report " + type + ": " + (info == null ? "" : info.getOriginInfo()));
    }

    public void onMaintenanceReport(String type, DOriginInfo info) {
        HiAILog.i(TAG, "maintenance report " + type + ": " + (info == null ? "" : info.getOriginInfo()));
    }
}
