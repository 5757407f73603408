/*
 * Holds the event IDs, field keys and result values used for event reporting, and forwards each
 * report to whichever IReportAdapter component the current Container supplies.
 */
package com.huawei.ids.core.cloud.report;

import com.huawei.intelligence.component.Container;

public class BigDataReport {
    // 维测事件ID，运维事件
    public static final String EVENT_MAINTENANCE_IDS_RES_SILENT_UPDATE_JOB_SERVICE = "100001";
    public static final String EVENT_MAINTENANCE_IDS_RES_SILENT_UPDATE_DETAILS = "100002";
    public static final String EVENT_MAINTENANCE_IDS_KV_SYNC_DETAILS = "100003";
    public static final String EVENT_MAINTENANCE_IDS_DDS_CALL_DETAILS = "100004";
    public static final String EVENT_MAINTENANCE_IDS_REGISTERED_RESOURCE_DETAILS = "100005";

    /**
     * 资源静默更新结果事件
     */
    public static final String EVENT_IDS_RESOURCE_SILENT_UPDATE_SUCCESS = "6007";
    public static final String EVENT_IDS_RESOURCE_SILENT_UPDATE_FAILURE = "6008";

    /**
     * 运营事件 以6开头
     */
    public static final String EVENT_OPERATION_IDS_CLOUD_REQUEST = "6002";

    /**
     * 埋点字段key
     */
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_RESOURCE_VERSION = "resVersion";

    public static final String KEY_RESOURCE_ID = "resId";
    public static final String KEY_RESULT = "result";
    public static final String KEY_DETAIL_RESULT = "detailResult";

    /**
     * Result values are strings, so callers can put them straight into the String-to-String map
     * inside DOriginInfo.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_FAIL = "0";

    private static final String TAG = "BigDataReport";

    /**
     * 埋点打印
     *
     * @param originInfo 埋点信息
     */
    public void onMaintenanceReport(String eventId, DOriginInfo originInfo) {
        // The adapter is looked up on every call rather than cached, so a component registered or
        // replaced later in the current container is the one that receives the report.
        IReportAdapter reportAdapter = Container.getCurrent().getComponent(IReportAdapter.class);
        reportAdapter.onMaintenanceReport(eventId, originInfo);
    }

    /**
     * 埋点打印
     */
    public void onOriginDataReport(String eventId, DOriginInfo originInfo) {
        // Same lookup as the maintenance path, but routed to the adapter's origin-data method.
        IReportAdapter reportAdapter = Container.getCurrent().getComponent(IReportAdapter.class);
        reportAdapter.onOriginDataReport(eventId, originInfo);
    }
}
