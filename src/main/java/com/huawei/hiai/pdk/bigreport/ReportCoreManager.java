/*
 * Sends reports to the report service from inside this app and hides every failure behind a log
 * line. Each method looks up the IReportCore binder afresh through the core service, wraps it with
 * asInterface, and does nothing when that lookup fails or yields null. Remote errors are caught
 * and logged, so callers never see an exception and cannot tell whether a report arrived.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;

import java.util.Optional;

/**
 * Client side of the report service: hands each report to the IReportCore binder that the core
 * service gives out.
 */
public class ReportCoreManager {
    private static final String TAG = "ReportCoreManager";
    /**
     * The single shared instance. It has no fields beyond constants, so calls do not depend on one
     * another.
     */
    private static final ReportCoreManager INSTANCE = new ReportCoreManager();

    public static ReportCoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns empty when asInterface gets a null binder or when the core service throws. Nothing
     * is cached, so a binder that becomes available later is picked up on the next report.
     */
    private Optional<IReportCore> getReportCore() {
        try {
            return Optional.ofNullable(IReportCore.Stub.asInterface(
                CoreService.getInstance(AppContextHolder.getAppContext()).getReportCoreBinder()));
        } catch (RemoteException e) {
            HiAILog.e(TAG, "getReportCoreBinder failed");
            return Optional.empty();
        }
    }

    public void onInterfaceReport(String eventId, String packageName, DInterfaceInfo info) {
        // If the lookup yields nothing, the report is dropped. A RemoteException from the call
        // itself is logged and swallowed.
        getReportCore().ifPresent(core -> {
            try {
                core.onInterfaceReport(eventId, packageName, info);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "onInterfaceReport failed");
            }
        });
    }

    public void onOriginDataReport(String eventId, DOriginInfo info) {
        getReportCore().ifPresent(core -> {
            try {
                core.onOriginDataReport(eventId, info);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "onOriginDataReport failed");
            }
        });
    }

    public void onMaintenanceReport(String eventId, DOriginInfo info) {
        getReportCore().ifPresent(core -> {
            try {
                core.onMaintenanceReport(eventId, info);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "onMaintenanceReport failed");
            }
        });
    }

    public void onScheduleReport(String eventId, String packageName, DScheduleInfo info) {
        getReportCore().ifPresent(core -> {
            try {
                core.onScheduleReport(eventId, packageName, info);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "onScheduleReport failed");
            }
        });
    }

    public void onOperationReport(String eventId, String packageName, DOperationInfo info) {
        getReportCore().ifPresent(core -> {
            try {
                core.onOperationReport(eventId, packageName, info);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "onOperationReport failed");
            }
        });
    }
}
