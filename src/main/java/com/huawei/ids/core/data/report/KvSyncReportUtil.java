/*
 * Builds flat string maps that describe key-value sync outcomes and sends them as maintenance
 * events with one fixed event id. Every event starts from getReportBaseMap, which fixes the key
 * set and order and fills in the current job status, network type and masked device id; each entry
 * point then overwrites the fields it knows. kvSyncPropertyReport is the periodic path: when
 * CommonReportUtil says a report is due, it rebuilds AllOperationRecord from all sync properties,
 * sends it as JSON, saves it and stores the report time. jobStatus is instance state that callers
 * set and every event reads.
 */
package com.huawei.ids.core.data.report;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.data.sync.SyncProperty;
import com.huawei.ids.core.data.sync.local.SyncLocalDataHelper;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * KvSync Report Util
 *
 */
public class KvSyncReportUtil {
    private static final String TAG = "KvSyncReportUtil";

    /**
     * Event map keys; getReportBaseMap sets every one of these except syncProperty, which only
     * kvSyncPropertyReport adds.
     */
    private static final String REPORT_KEY_JOB_STATUS = "jobStatus";

    private static final String REPORT_KEY_NETWORK_TYPE = "networkType";

    private static final String REPORT_KEY_NOT_SYNC_REASON = "notSyncReason";

    private static final String REPORT_KEY_SYNC_TYPE = "syncType";

    private static final String REPORT_KEY_SYNC_DIRECTION = "syncDirection";

    private static final String REPORT_KEY_SYNC_DETAIL_INFO = "syncDetailInfo";

    private static final String REPORT_KEY_SYNC_ERROR_REASON = "syncErrorReason";

    private static final String REPORT_KEY_SYNC_PROPERTIES = "syncProperty";

    /**
     * error property size
     */
    public static final String REPORT_NOT_SYNC_REASON_ERROR_PROPERTY_SIZE = "errorPropertySize";

    /**
     * no sync property
     */
    public static final String REPORT_NOT_SYNC_REASON_NO_SYNC_PROPERTY = "noSyncProperty";

    /**
     * hw id not exist
     */
    public static final String REPORT_NOT_SYNC_REASON_HWID_NOT_EXIST = "hwIdNotExist";

    /**
     * hw id not same
     */
    public static final String REPORT_NOT_SYNC_REASON_HWID_NOT_SAME = "hwIdNotSame";

    /**
     * has running job
     */
    public static final String REPORT_NOT_SYNC_REASON_HAS_RUNNING_JOB = "hasRunningJob";

    /**
     * item error
     */
    public static final String REPORT_NOT_SYNC_REASON_ITEM_ERROR = "itemError";

    /**
     * active call
     */
    public static final String REPORT_SYNC_TYPE_ACTIVE_CALL = "activeCall";

    /**
     * periodic task
     */
    public static final String REPORT_SYNC_TYPE_PERIODIC_TASK = "periodicTask";

    /**
     * write value
     */
    public static final String REPORT_SYNC_DIRECTION_WRITE = "write";

    /**
     * read value
     */
    public static final String REPORT_SYNC_DIRECTION_READ = "read";

    /**
     * response empty
     */
    public static final String REPORT_SYNC_ERROR_REASON_RESPONSE_EMPTY = "responseEmpty";

    /**
     * no running jobs
     */
    public static final int NO_RUNNING_JOBS = 0;

    /**
     * Preference key passed to CommonReportUtil.isNeedReport and rewritten after each property
     * report.
     */
    private static final String LAST_REPORT_TIME = "last_sync_properties_report_time";

    /**
     * Placeholder for fields an event does not use, so every event carries the same keys.
     */
    private static final String REPORT_VALUE_DEFAULT_STRING = "";

    private static final String REPORT_KEY_SYNC_PROPERTIES_DETAILS = "details";

    /**
     * Minimum gap between property reports in milliseconds: 86,100,000 ms is 23 hours 55 minutes.
     */
    private static final long REPORT_PERIODIC = 86100000L;

    private final BigDataReport bigDataReport;

    private final INetworkUtil networkUtil;

    private final ISpUtil spUtil;

    /**
     * Read into every event by getReportBaseMap.
     */
    private int jobStatus = NO_RUNNING_JOBS;

    /**
     * construction
     */
    public KvSyncReportUtil() {
        // Collaborators are looked up once per instance from the current container.
        bigDataReport = Container.getCurrent().getComponent(BigDataReport.class);
        networkUtil = Container.getCurrent().getComponent(INetworkUtil.class);
        spUtil = Container.getCurrent().getComponent(ISpUtil.class);
    }

    /**
     * Wraps the finished map and sends it as a maintenance report; every public report method ends
     * here.
     */
    private void silentUpdateReport(LinkedHashMap<String, String> eventsValue) {
        DOriginInfo dOriginInfo = new DOriginInfo(eventsValue);
        bigDataReport.onMaintenanceReport("100003", dOriginInfo);
    }

    /**
     * get Job Status
     *
     * @return jobStatus
     */
    public int getJobStatus() {
        return jobStatus;
    }

    /**
     * get report map
     *
     * @return report map
     */
    public LinkedHashMap<String, String> getReportBaseMap() {
        // LinkedHashMap keeps insertion order, so iteration follows the order set here.
        LinkedHashMap<String, String> eventsValue = new LinkedHashMap<>();
        String networkType = String.valueOf(networkUtil.getNetworkType());
        eventsValue.put(REPORT_KEY_JOB_STATUS, String.valueOf(jobStatus));
        eventsValue.put(REPORT_KEY_NETWORK_TYPE, networkType);
        // Defaults go in first so callers only overwrite them; putting an existing key keeps its
        // original position in a LinkedHashMap.
        eventsValue.put(REPORT_KEY_NOT_SYNC_REASON, REPORT_VALUE_DEFAULT_STRING);
        eventsValue.put(REPORT_KEY_SYNC_TYPE, REPORT_VALUE_DEFAULT_STRING);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, REPORT_VALUE_DEFAULT_STRING);
        eventsValue.put(REPORT_KEY_SYNC_ERROR_REASON, REPORT_VALUE_DEFAULT_STRING);
        eventsValue.put(REPORT_KEY_SYNC_DETAIL_INFO, REPORT_VALUE_DEFAULT_STRING);
        // The device id is masked with getAnonymousId, so a blank id or one of eight characters or
        // fewer is sent as an empty udid.
        String uid = Container.getCurrent().getComponent(ISystemUtil.class).getDeviceId();
        eventsValue.put(CommonReportUtil.UDID,
            CommonReportUtil.getAnonymousId(uid).orElse(""));
        return eventsValue;
    }

    /**
     * kv sync error
     *
     * @param syncType sync type
     * @param syncDirection sync direction
     * @param syncErrorReason sync error reason
     */
    public void kvSyncError(String syncType, String syncDirection, String syncErrorReason) {
        Logger.info(TAG, "kvSyncError");
        // Variant without timing data, so syncDetailInfo stays empty.
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        eventsValue.put(REPORT_KEY_SYNC_TYPE, syncType);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        eventsValue.put(REPORT_KEY_SYNC_ERROR_REASON, syncErrorReason);
        silentUpdateReport(eventsValue);
    }

    /**
     * kv sync not execute
     *
     * @param syncType sync type
     * @param syncDirection sync direction
     * @param notSyncReason not sync reason
     */
    public void kvSyncNotExecute(String syncType, String syncDirection, String notSyncReason) {
        Logger.info(TAG, "kvSyncNotExecute");
        // Sets notSyncReason and leaves syncErrorReason and syncDetailInfo empty.
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        eventsValue.put(REPORT_KEY_SYNC_TYPE, syncType);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        eventsValue.put(REPORT_KEY_NOT_SYNC_REASON, notSyncReason);
        silentUpdateReport(eventsValue);
    }

    /**
     * kv sync property report
     */
    public void kvSyncPropertyReport() {
        Logger.info(TAG, "kvSyncPropertyReport");
        ContextHolder context = ContextHolder.getAppContext();
        // Returns early on the first call, within the period or without network, and then nothing
        // is rebuilt, sent or stored.
        if (!CommonReportUtil.isNeedReport(context, LAST_REPORT_TIME, REPORT_PERIODIC)) {
            return;
        }
        SyncLocalDataHelper syncLocalDataHelper = Container.getCurrent().getComponent(SyncLocalDataHelper.class);
        List<SyncProperty> syncProperties = syncLocalDataHelper.getAllSyncProperty();
        // The rebuild comes before serializing, so the sent JSON has the current property details
        // plus all saved operation timestamps.
        AllOperationRecord.getInstance().detailsChanged(syncProperties);
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        // The whole record goes into a single string field under syncProperty.
        eventsValue.put(REPORT_KEY_SYNC_PROPERTIES, GsonUtil.parseObjectToStr(AllOperationRecord.getInstance()));
        silentUpdateReport(eventsValue);
        Logger.debug(TAG, "syncProperty:" + eventsValue.toString());
        // Saved after sending, so the stored record matches what was reported.
        AllOperationRecord.getInstance().saveAllOperationRecord();
        // The report time is stored last, so the period restarts only when every earlier step ran
        // without throwing.
        spUtil.storePref(context, LAST_REPORT_TIME, System.currentTimeMillis());
    }

    /**
     * kv sync success
     *
     * @param syncType sync type
     * @param syncDirection sync direction
     * @param syncSpeedData syncSpeedData
     */
    public void kvSyncSuccess(String syncType, String syncDirection, Map<String, Object> syncSpeedData) {
        Logger.info(TAG, "kvSyncSuccess");
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        eventsValue.put(REPORT_KEY_SYNC_TYPE, syncType);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        // fastjson's JSONObject wraps the map, and toString renders it as JSON text.
        eventsValue.put(REPORT_KEY_SYNC_DETAIL_INFO, new JSONObject(syncSpeedData).toString());
        silentUpdateReport(eventsValue);
    }

    /**
     * set jobStatus
     *
     * @param jobStatus status to modify
     */
    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    /**
     * kv sync error
     *
     * @param syncType sync type
     * @param syncDirection sync direction
     * @param syncSpeedData syncSpeedData
     * @param syncErrorReason syncErrorReason
     */
    public void kvSyncError(String syncType, String syncDirection,
                            Map<String, Object> syncSpeedData, String syncErrorReason) {
        Logger.info(TAG, "kvSyncError with map");
        // Same as the three-argument kvSyncError, plus timing data in syncDetailInfo.
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        eventsValue.put(REPORT_KEY_SYNC_TYPE, syncType);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        eventsValue.put(REPORT_KEY_SYNC_DETAIL_INFO, new JSONObject(syncSpeedData).toString());
        eventsValue.put(REPORT_KEY_SYNC_ERROR_REASON, syncErrorReason);
        silentUpdateReport(eventsValue);
    }

    /**
     * kv sync not execute
     *
     * @param syncType sync type
     * @param syncDirection sync direction
     * @param notSyncReason not sync reason
     * @param syncSpeedData syncSpeedData
     */
    public void kvSyncNotExecute(String syncType, String syncDirection,
                                 String notSyncReason, Map<String, Object> syncSpeedData) {
        Logger.info(TAG, "kvSyncNotExecute");
        // Same as the three-argument kvSyncNotExecute, plus timing data in syncDetailInfo.
        LinkedHashMap<String, String> eventsValue = getReportBaseMap();
        eventsValue.put(REPORT_KEY_SYNC_TYPE, syncType);
        eventsValue.put(REPORT_KEY_SYNC_DIRECTION, syncDirection);
        eventsValue.put(REPORT_KEY_NOT_SYNC_REASON, notSyncReason);
        eventsValue.put(REPORT_KEY_SYNC_DETAIL_INFO, new JSONObject(syncSpeedData).toString());
        silentUpdateReport(eventsValue);
    }
}
