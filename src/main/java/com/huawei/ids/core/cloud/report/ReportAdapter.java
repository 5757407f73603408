/*
 * Checks the arguments of both report calls and logs an error when one is null.
 */
package com.huawei.ids.core.cloud.report;

import com.huawei.intelligence.utils.log.Logger;

public class ReportAdapter implements IReportAdapter {
    private static final String TAG = "ReportAdapter";

    @Override
    public void onMaintenanceReport(String eventId, DOriginInfo originInfo) {
        // A null event ID returns early, so a null info object passed alongside it is not logged
        // separately.
        if (eventId == null) {
            Logger.error(TAG, "onMaintenanceReport eventId is null");
            return;
        }
        if (originInfo == null) {
            Logger.error(TAG, "onMaintenanceReport originInfo is null");
        }
    }

    @Override
    public void onOriginDataReport(String transactionId, DOriginInfo originInfo) {
        // Same order as above: the ID check returns before the info check.
        if (transactionId == null) {
            Logger.error(TAG, "onOriginDataReport eventId is null");
            return;
        }
        if (originInfo == null) {
            Logger.error(TAG, "onOriginDataReport originInfo is null");
        }
    }
}
