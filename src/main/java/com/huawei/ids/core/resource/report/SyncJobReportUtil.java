/*
 * Sends a maintenance report when a cloud data sync job does not run. kvSyncNotExecute adds sync
 * type, direction and reason to a base map and sends it under event "100003".
 */
package com.huawei.ids.core.resource.report;

import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.data.report.KvSyncReportUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.LinkedHashMap;

/**
 * 本地和云端数据资源同步任务维测上报工具类
 *
 */
public class SyncJobReportUtil {
    private static final String REPORT_KEY_SYNC_TYPE = "syncType";

    private static final String REPORT_KEY_SYNC_DIRECTION = "syncDirection";

    private static final String REPORT_KEY_NOT_SYNC_REASON = "notSyncReason";

    private static final String REPORT_KEY_JOB_STATUS = "jobStatus";

    private static final String TAG = "SyncJobReportUtil";

    /**
     * 数据同步同步类型--周期性/即时同步
     */
    public static final String REPORT_SYNC_TYPE_PERIODIC_TASK = "periodicTask";

    /**
     * 数据同步同步方向--读取云端数据
     */
    public static final String REPORT_SYNC_DIRECTION_READ = "read";

    /**
     * 数据同步不执行原因--有正在运行的任务
     */
    public static final String REPORT_NOT_SYNC_REASON_HAS_RUNNING_JOB = "hasRunningJob";

    /**
     * Resolved once, when the class is first initialized, and reused by every report.
     */
    private static final BigDataReport BIG_DATA_REPORT = Container.getCurrent()
            .getComponent(BigDataReport.class);

    /**
     * 云端数据资源数据同步任务不执行上报
     *
     * @param syncType      同步类型
     * @param syncDirection 同步方向
     * @param notSyncReason 不执行原因
     */
    public static void kvSyncNotExecute(
            final String syncType, final String syncDirection, final String notSyncReason) {
        Logger.info(TAG, "kvSyncNotExecute");
        // The base map is fetched anew from the KvSyncReportUtil component on every call. The
        // three fields below follow its entries unless it already holds the same keys.
        LinkedHashMap<String, String> reportMap = Container.getCurrent()
                .getComponent(KvSyncReportUtil.class)
                .getReportBaseMap();
        reportMap.put(REPORT_KEY_SYNC_TYPE, syncType);
        reportMap.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        reportMap.put(REPORT_KEY_NOT_SYNC_REASON, notSyncReason);
        silentUpdateReport(reportMap);
    }

    private static void silentUpdateReport(LinkedHashMap<String, String> reportMap) {
        DOriginInfo dOriginInfo = new DOriginInfo(reportMap);
        BIG_DATA_REPORT.onMaintenanceReport("100003", dOriginInfo);
    }
}
