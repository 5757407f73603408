/*
 * Receives report calls from other processes through the IReportCore binder interface and hands
 * each one to the ReportDispatcher singleton. Every method follows the same pattern: it logs the
 * arrival, asks PermissionUtil.isCallingFromSelfOrPermitted(), and forwards the arguments
 * unchanged when that returns true. Otherwise it logs a denial and drops the report. The class
 * keeps no state of its own beyond the log tag, so calls may arrive in any order and each is
 * judged on its own.
 */
package com.huawei.hiai.hiaid.galnorix.report;

import android.os.RemoteException;

import com.huawei.hiai.common.interfaceinfo.ReportDispatcher;
import com.huawei.hiai.pdk.bigreport.DInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.DMixedBuildInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.DOperationInfo;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.DScheduleInfo;
import com.huawei.hiai.pdk.bigreport.IReportCore;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PermissionUtil;

import java.util.List;

/**
 * Binder side of IReportCore: checks the caller before forwarding each report to the dispatcher.
 */
public class ReportCoreStub extends IReportCore.Stub implements IReportCore {
    /**
     * Log tag taken from the class's simple name, so it follows the class if the class is renamed.
     */
    private static final String TAG = ReportCoreStub.class.getSimpleName();

    /**
     * Batch variant, and the only method with a result: it returns whatever the dispatcher returns
     * for the whole list, or false when the caller check fails, so the return value alone does not
     * tell a denial from a dispatcher failure.
     */
    @Override
    public boolean onInterfaceBatchReport(List<String> eventIdList, String packageName, List<DInterfaceInfo> infos) throws RemoteException {
        HiAILog.d(TAG, "onInterfaceBatchReport received");
        // The check runs before anything is forwarded, so a denied call reaches the dispatcher
        // with none of its arguments.
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            return ReportDispatcher.getInstance().onInterfaceBatchReport(eventIdList, packageName, infos);
        }
        HiAILog.e(TAG, "checkBinderPermission permission deny");
        // A denied batch returns false instead of throwing, so the remote caller sees an ordinary
        // failure result.
        return false;
    }

    /**
     * The void report methods give the caller no sign of a denial; the only trace is the error log
     * line.
     */
    @Override
    public void onInterfaceReport(String eventId, String packageName, DInterfaceInfo info) throws RemoteException {
        HiAILog.d(TAG, "onInterfaceReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onInterfaceReport(eventId, packageName, info);
            return;
        }
        HiAILog.e(TAG, "onInterfaceReport permission deny");
    }

    @Override
    public void onOriginDataReport(String eventId, DOriginInfo info) throws RemoteException {
        HiAILog.d(TAG, "onOriginDataReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onOriginDataReport(eventId, info);
            return;
        }
        HiAILog.e(TAG, "onOriginDataReport permission deny");
    }

    @Override
    public void onScheduleReport(String eventId, String packageName, DScheduleInfo info) throws RemoteException {
        HiAILog.d(TAG, "onScheduleReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onScheduleReport(eventId, packageName, info);
            return;
        }
        HiAILog.e(TAG, "onScheduleReport permission deny");
    }

    @Override
    public void onMaintenanceReport(String eventId, DOriginInfo info) throws RemoteException {
        HiAILog.d(TAG, "onMaintenanceReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onMaintenanceReport(eventId, info);
            return;
        }
        HiAILog.e(TAG, "onMaintenanceReport permission deny");
    }

    @Override
    public void onOperationReport(String eventId, String packageName, DOperationInfo info) throws RemoteException {
        HiAILog.d(TAG, "onOperationReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onOperationReport(eventId, packageName, info);
            return;
        }
        HiAILog.e(TAG, "onOperationReport permission deny");
    }

    // Mixed build reports need the same caller permission as the other reports.
    @Override
    public void onMixedBuildInterfaceReport(DMixedBuildInterfaceInfo info) throws RemoteException {
        HiAILog.d(TAG, "onMixedBuildInterfaceReport received");
        if (PermissionUtil.isCallingFromSelfOrPermitted()) {
            ReportDispatcher.getInstance().onMixedBuildInterfaceReport(info);
            return;
        }
        HiAILog.e(TAG, "onMixedBuildInterfaceReport permission deny");
    }
}
