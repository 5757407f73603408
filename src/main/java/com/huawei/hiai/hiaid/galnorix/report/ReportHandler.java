/*
 * Routes report events of five kinds (interface calls, operations, schedules, origin data and
 * maintenance data) to the analytics reporter singleton from tasks posted on the HandlerThreadUtil
 * thread. The public on*Report methods check their input and post a task. Each task either appends
 * the event to that kind's JSON cache file in the app files directory while the global
 * offline-mode setting reads "true", or first replays and deletes that cache file and then sends
 * the live event. After each event, reportPeriodically asks the reporter to flush at most once a
 * day. Offline mode is switched back off here once it has lasted more than 30 minutes.
 */
package com.huawei.hiai.hiaid.galnorix.report;

import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.common.interfaceinfo.InterfaceCallerChecker;
import com.huawei.hiai.common.interfaceinfo.InterfaceInfoManager;
import com.huawei.hiai.core.statistics.data.ReportHolder;
import com.huawei.hiai.core.statistics.analytics.HiAnalyticsReporter;
import com.huawei.hiai.core.storage.file.JsonStorage;
import com.huawei.hiai.pdk.bigreport.DInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.DMixedBuildInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.DOperationInfo;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.DScheduleInfo;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps in-memory timing state per instance (flush time, burst window, offline start, full-replay
 * time). Only reportPeriodically persists its value, through preferences.
 */
public class ReportHandler extends ReportCoreBase {

    private static final String TAG = ReportHandler.class.getSimpleName();

    /**
     * Maintenance events with these ids go out as stream events in sendMaintenanceMap. The set is
     * filled once by the static block below and is not changed afterwards.
     */
    private static Set<String> priorityEventIds = new HashSet<>();

    /**
     * Taken and released around each single cached entry during replay, not around a whole file.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Wall-clock millis of the last flush request. It stays 0 until reportPeriodically loads the
     * persisted "LastReportTime" preference.
     */
    private long lastReportTime = 0L;

    /**
     * Cleared by the first reportPeriodically call that passes the enable and Wi-Fi checks, so the
     * preference is read at most once per instance.
     */
    private boolean needLoadLastReportTime = true;

    /**
     * Start of the current two-minute burst window used by postWithRandomDelay. It is set only
     * when a new window opens, so later calls do not extend the window.
     */
    private long lastDelayReportTime = 0L;

    /**
     * Number of interface reports scheduled in the current burst window. It is reset to 1 when a
     * new window opens and only grows until then.
     */
    private long delayReportCount = 0L;

    /**
     * Millis when offline mode was first seen. 0 means no offline period is being timed.
     */
    private long offlineModeStartTime = 0L;

    /**
     * Millis of the last full replay of all cache files. 0 means no origin event has arrived yet,
     * and the first one only stamps the time.
     */
    private long lastAllCacheReportTime = 0L;

    static {
        // The static initializer runs once per class load, before any instance can call
        // sendMaintenanceMap.
        priorityEventIds.add("100001");
        priorityEventIds.add("100004");
        priorityEventIds.add("100005");
    }

    /**
     * Convert mixed build interface info to normal interface info
     *
     * @param interfaceInfo mixed build interface info
     * @param interfaceId interface id
     * @return interface info
     */
    private Optional<DInterfaceInfo> convertToInterfaceInfo(DMixedBuildInterfaceInfo interfaceInfo,
        int interfaceId) {
        // Numeric result and detailResult become strings through String.valueOf. The other fields
        // are copied as they are from the mixed-build object.
        DInterfaceInfo dInfo = new DInterfaceInfo();
        String pluginName = getPluginName(interfaceId);
        // A null or "" name from InterfaceInfoManager for this id gives an empty Optional, and
        // onMixedBuildInterfaceReport then drops the report.
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.e(TAG, "Illegal plugin id");
            return Optional.empty();
        }
        dInfo.setInterfaceName(pluginName);
        dInfo.setResult(String.valueOf(interfaceInfo.getResult()));
        dInfo.setDetailResult(String.valueOf(interfaceInfo.getDetailResult()));
        dInfo.setRunTime(interfaceInfo.getRunTime());
        dInfo.setCallingPid(interfaceInfo.getCallingPid());
        dInfo.setCallingUid(interfaceInfo.getCallingUid());
        dInfo.setCallState(interfaceInfo.getCallState());
        return Optional.of(dInfo);
    }

    private String getChildType(int interfaceId) {
        return InterfaceInfoManager.getInstance().getChildType(interfaceId);
    }

    private String getEventId(int interfaceId) {
        return InterfaceInfoManager.getInstance().getEventId(interfaceId);
    }

    private String getPluginName(int interfaceId) {
        return InterfaceInfoManager.getInstance().getInterfaceName(interfaceId);
    }

    /**
     * Offline holds only when the global setting equals exactly "true". TextUtils.equals treats a
     * missing (null) setting as not equal, so an absent key means online.
     */
    private boolean isOfflineMode() {
        final boolean isOfflineMode = TextUtils.equals(
                Settings.Global.getString(AppContextHolder.getAppContext().getContentResolver(),
                        "hiai_offlinemode_enabled"),
                "true");
        HiAILog.d(TAG, "getOfflineMode " + isOfflineMode);
        return isOfflineMode;
    }

    /**
     * Replays cached origin entries with event type 0 and returns how many were sent. Each payload
     * is written back to JSON and parsed as DOriginInfo so that a typed object is obtained from
     * the untyped holder.
     */
    private int reportCachedOrigins(Map<String, ReportHolder> operationMap) {
        int index = 0;
        for (Map.Entry<String, ReportHolder> originEntry : operationMap.entrySet()) {
            lock.lock();
            try {
                String cache = GsonUtil.getGson().toJson(originEntry.getValue().getPayload());
                final DOriginInfo dOriginInfoTemp = GsonUtil.getGson().fromJson(cache, DOriginInfo.class);
                // The continue still runs the finally block, so the lock is released, but index++
                // is skipped. Three entries with one null payload return 2, and the caller then
                // reports result "0".
                if (dOriginInfoTemp == null) {
                    HiAILog.e(TAG, "dOriginInfoTemp is null");
                    continue;
                }
                final LinkedHashMap<String, String> dOriginInfo = dOriginInfoTemp.getOriginInfo();
                HiAnalyticsReporter.getInstance()
                        .onEvent(0, originEntry.getValue().getFirst(), dOriginInfo);
            }
            finally {
                lock.unlock();
            }
            index++;
        }
        return index;
    }

    /**
     * Works like reportCachedOrigins, but each entry is sent through sendMaintenanceMap, so it
     * goes out with type 1 and may take the stream path. Null payloads are skipped and not
     * counted.
     */
    private int reportCachedMaintenance(Map<String, ReportHolder> maintenanceMap) {
        int index = 0;
        for (Map.Entry<String, ReportHolder> maintenanceEntry : maintenanceMap.entrySet()) {
            lock.lock();
            try {
                String cache = GsonUtil.getGson().toJson(maintenanceEntry.getValue().getPayload());
                final DOriginInfo dOriginInfoTemp = GsonUtil.getGson().fromJson(cache, DOriginInfo.class);
                if (dOriginInfoTemp == null) {
                    HiAILog.e(TAG, "dOriginInfoTemp is null");
                    continue;
                }
                final LinkedHashMap<String, String> dOriginInfo = dOriginInfoTemp.getOriginInfo();
                sendMaintenanceMap(maintenanceEntry.getValue().getFirst(), dOriginInfo);
            }
            finally {
                lock.unlock();
            }
            index++;
        }
        return index;
    }

    /**
     * Replays cached schedules with event type 0, using the holder's second field as the child
     * type for assembleScheduleReportData. Unlike the origin and maintenance loops, it has no null
     * check on the parsed payload.
     */
    private int reportCachedScheduleMap(Map<String, ReportHolder> scheduleMap) {
        int index = 0;
        for (Map.Entry<String, ReportHolder> scheduleEntry : scheduleMap.entrySet()) {
            lock.lock();
            try {
                String cache = GsonUtil.getGson().toJson(scheduleEntry.getValue().getPayload());
                DScheduleInfo dScheduleInfo = GsonUtil.getGson().fromJson(cache, DScheduleInfo.class);
                final LinkedHashMap<String, String> schedule =
                        HiAnalyticsReporter.getInstance()
                                .assembleScheduleReportData(scheduleEntry.getValue().getSecond(), dScheduleInfo);
                HiAnalyticsReporter.getInstance()
                        .onEvent(0, scheduleEntry.getValue().getFirst(), schedule);
            }
            finally {
                lock.unlock();
            }
            index++;
        }
        return index;
    }

    /**
     * Cache files live directly in the app's files directory, named as JsonStorage reads and
     * writes them in this class.
     */
    private boolean hasCacheFile(String fileName) {
        File file = new File(AppContextHolder.getAppContext().getFilesDir() + File.separator + fileName);
        return file.exists();
    }

    /**
     * Task body for one batch element. The caller check and the send happen when the delayed task
     * runs, with no offline-mode check and no cache replay, and a periodic flush is attempted
     * afterwards.
     */
    private void reportInterfaceAt(List<DInterfaceInfo> dInterfaceInfoList, int index, String childType,
        List<String> eventIdList) {
        // The element is read from the captured list only now, so any change to the list after the
        // batch call is seen here.
        InterfaceCallerChecker.getInstance().checkCaller(dInterfaceInfoList.get(index));
        LinkedHashMap<String, String> interfaceInfo =
                HiAnalyticsReporter.getInstance().assembleInterfaceReportData(childType, dInterfaceInfoList.get(index));
        HiAnalyticsReporter.getInstance()
                .onEvent(0, eventIdList.get(index), interfaceInfo);
        reportPeriodically();
    }

    /**
     * The timeout check runs before isOfflineMode so that an offline period over 30 minutes is
     * switched off first, and this event is then sent live. Enabling and caller permission were
     * already checked in onInterfaceReport before the task was posted.
     */
    private void reportInterface(String eventId11, String childType11, DInterfaceInfo dInterfaceInfo11) {
        checkOfflineModeTimeout();
        if (isOfflineMode()) {
            markOfflineStart();
            saveOfflineRecord(eventId11, childType11, dInterfaceInfo11, "ReportInterfaceInfo.json");
        } else {
            // Older cached interface events are sent before the live one, which keeps their order
            // relative to it.
            reportCachedInterfaces();
            InterfaceCallerChecker.getInstance().checkCaller(dInterfaceInfo11);
            final LinkedHashMap<String, String> interfaceInfo =
                    HiAnalyticsReporter.getInstance()
                            .assembleInterfaceReportData(childType11, dInterfaceInfo11);
            HiAnalyticsReporter.getInstance()
                    .onEvent(0, eventId11, interfaceInfo);
        }
        reportPeriodically();
    }

    /**
     * Unlike the other report paths, this one makes no InterfaceCallerChecker.isAllowed check.
     * Offline records are stored with an empty child type.
     */
    private void reportMaintenance(String eventId0, DOriginInfo originInfo0) {
        if (!isEnabled()) {
            HiAILog.e(TAG, "onMaintenanceReport isEnableReport is false");
            return;
        }

        // Events with id "000001" are dropped before any offline handling, so they are neither
        // cached nor sent.
        if (eventId0 != null && eventId0.equals("000001")) {
            HiAILog.e(TAG, "onMaintenanceReport eventid is: " + eventId0 + " and skip the cv report");
            return;
        }

        checkOfflineModeTimeout();
        if (isOfflineMode()) {
            markOfflineStart();
            saveOfflineRecord(eventId0, "", originInfo0, "ReportMaintenanceInfo.json");
        } else {
            // The maintenance cache is replayed before the live event, which also goes through
            // sendMaintenanceMap with type 1.
            reportCachedMaintenanceInfo();
            final LinkedHashMap<String, String> originInfo = originInfo0.getOriginInfo();
            sendMaintenanceMap(eventId0, originInfo);
        }
        reportPeriodically();
    }

    /**
     * Checked in this order: enable flag, caller permission, offline timeout, offline state.
     * Either a disabled reporter or a disallowed caller returns without caching the event.
     */
    private void reportOperation(String eventId2, String childType2, DOperationInfo operationInfo2) {
        if (!isEnabled()) {
            HiAILog.e(TAG, "onOperationReport isEnableReport is false");
            return;
        }
        if (!InterfaceCallerChecker.getInstance().isAllowed(eventId2)) {
            return;
        }
        checkOfflineModeTimeout();
        if (isOfflineMode()) {
            markOfflineStart();
            saveOfflineRecord(eventId2, childType2, operationInfo2, "ReportOperationInfo.json");
        } else {
            reportCachedOperations();
            final LinkedHashMap<String, String> operationInfo =
                    HiAnalyticsReporter.getInstance()
                            .assembleOperationReportData(childType2, operationInfo2);
            HiAnalyticsReporter.getInstance()
                    .onEvent(0, eventId2, operationInfo);
        }
        reportPeriodically();
    }

    /**
     * This is the only path that calls checkAllCacheReport, so the daily replay of all five cache
     * files is driven by origin events arriving while online.
     */
    private void reportOriginData(String eventId3, DOriginInfo originInfo3) {
        if (!isEnabled()) {
            HiAILog.e(TAG, "onOriginDataReport isEnableReport is false");
            return;
        }
        if (!InterfaceCallerChecker.getInstance().isAllowed(eventId3)) {
            return;
        }
        checkOfflineModeTimeout();
        if (isOfflineMode()) {
            markOfflineStart();
            saveOfflineRecord(eventId3, "", originInfo3, "ReportOriginInfo.json");
        } else {
            // If the full replay has just handled the origin file, the file is gone and
            // reportCachedOriginInfo returns at its exists check.
            checkAllCacheReport();
            reportCachedOriginInfo();
            final LinkedHashMap<String, String> originInfo = originInfo3.getOriginInfo();
            HiAnalyticsReporter.getInstance()
                    .onEvent(0, eventId3, originInfo);
        }
        reportPeriodically();
    }

    /**
     * Same flow as reportOperation, but the schedule data is assembled with the child type given
     * by the caller.
     */
    private void reportSchedule(String eventId4, String childType4, DScheduleInfo scheduleInfo4) {
        if (!isEnabled()) {
            HiAILog.e(TAG, "onScheduleReport isEnableReport is false");
            return;
        }
        if (!InterfaceCallerChecker.getInstance().isAllowed(eventId4)) {
            return;
        }
        checkOfflineModeTimeout();
        if (isOfflineMode()) {
            markOfflineStart();
            saveOfflineRecord(eventId4, childType4, scheduleInfo4, "ReportScheduleInfo.json");
        } else {
            reportCachedSchedules();
            final LinkedHashMap<String, String> schedule =
                    HiAnalyticsReporter.getInstance()
                            .assembleScheduleReportData(childType4, scheduleInfo4);
            HiAnalyticsReporter.getInstance()
                    .onEvent(0, eventId4, schedule);
        }
        reportPeriodically();
    }

    /**
     * Event ids in priorityEventIds go through onStreamEvent and all others through onEvent.
     * Both use type 1, while the other report kinds use type 0.
     */
    private void sendMaintenanceMap(String eventId, LinkedHashMap<String, String> originInfo) {
        // A null event id is not looked up in the set and goes through onEvent.
        if (eventId != null && priorityEventIds.contains(eventId)) {
            HiAnalyticsReporter.getInstance()
                    .onStreamEvent(1, eventId, originInfo);
        } else {
            HiAnalyticsReporter.getInstance()
                    .onEvent(1, eventId, originInfo);
        }
    }

    /**
     * Sends event "6012" summarising one cache replay. The result is "1" when every map entry was
     * sent and "0" otherwise, and mapSize holds the number actually sent. The log line calls
     * currentTimeMillis again, so its time can differ from the runTime that was sent.
     */
    private void reportCacheResult(int mapSize, String fileName, String result) {
        LinkedHashMap<String, String> operationInfo = new LinkedHashMap<>();
        operationInfo.put("runTime", String.valueOf(System.currentTimeMillis()));
        operationInfo.put("aiengineVersion",
                AppUtil.getVersionName(AppContextHolder.getAppContext()));
        operationInfo.put("fileName", fileName);
        operationInfo.put("result", result);
        operationInfo.put("mapSize", String.valueOf(mapSize));

        HiAnalyticsReporter.getInstance()
                .onEvent(0, "6012", operationInfo);
        HiAILog.d(TAG, "eventId is: 6012 runTime: " +
                System.currentTimeMillis() + " aiengineVersion: " +
                AppUtil.getVersionName(AppContextHolder.getAppContext()) + " fileName: " + fileName +
                " result :" + result + " mapSize: " + mapSize);
    }

    /**
     * A flush is requested only with reporting enabled and Wi-Fi connected. Without Wi-Fi, events
     * keep going to the reporter but no flush is asked for.
     */
    private void reportPeriodically() {
        if (!isEnabled()) {
            HiAILog.e(TAG, "onReport isEnableReport is false");
            return;
        }
        if (!NetworkUtil.isWifiConnected(AppContextHolder.getAppContext())) {
            HiAILog.d(TAG, "onReport wifi is not connected");
            return;
        }
        long current = System.currentTimeMillis();
        // Lazy load: the persisted time lets the 24-hour interval carry over across process
        // restarts.
        if (needLoadLastReportTime) {
            needLoadLastReportTime = false;
            lastReportTime = PreferencesUtil.getPrefLong(AppContextHolder.getAppContext(),
                    "LastReportTime", 0L);
            HiAILog.d(TAG, "mLastReportTime is: " + lastReportTime);
        }
        // flush at most once every 24 hours
        if (current - lastReportTime > 86400000L) {
            // With a stored time of 1000 and a current time of 86401001, the gap is 86400001,
            // which is above the limit, so both the field and the preference are updated before
            // onReport is called.
            lastReportTime = current;
            PreferencesUtil.storePrefLong(AppContextHolder.getAppContext(),
                    "LastReportTime", current);
            HiAnalyticsReporter.getInstance().onReport();
            HiAILog.d(TAG, "mLastReportTime is: " + lastReportTime);
        }
    }

    /**
     * Only the first offline event of a period sets the time, so the 30-minute timeout counts from
     * the start of the period, not from the latest event.
     */
    private void markOfflineStart() {
        if (offlineModeStartTime == 0L) {
            offlineModeStartTime = System.currentTimeMillis();
        }
    }

    /**
     * The first call only records the time. Later calls replay every existing cache file once more
     * than 86400000 ms have passed since that stamp.
     */
    private void checkAllCacheReport() {
        if (lastAllCacheReportTime == 0L) {
            lastAllCacheReportTime = System.currentTimeMillis();
            return;
        }

        long current = System.currentTimeMillis();
        // An elapsed time of exactly 86400000 ms returns here. One millisecond more triggers the
        // replay.
        if (current - lastAllCacheReportTime <= 86400000L) {
            return;
        }

        HiAILog.i(TAG, "mLastAllCacheReportTime over 24h");

        if (hasCacheFile("ReportInterfaceInfo.json")) {
            reportCachedInterfaces();
        }
        if (hasCacheFile("ReportOperationInfo.json")) {
            reportCachedOperations();
        }
        if (hasCacheFile("ReportScheduleInfo.json")) {
            reportCachedSchedules();
        }
        if (hasCacheFile("ReportOriginInfo.json")) {
            reportCachedOriginInfo();
        }
        if (hasCacheFile("ReportMaintenanceInfo.json")) {
            reportCachedMaintenanceInfo();
        }
        // The stamp moves to this call's start time even if some replays ended through a parse
        // error.
        lastAllCacheReportTime = current;
    }

    /**
     * Parses the whole file as a map of holders and sends each entry with type 0 under its stored
     * event id and child type. The file is then deleted whether or not every entry was sent.
     */
    private void reportCachedInterfaces() {
        File interfaceFile = new File(AppContextHolder.getAppContext().getFilesDir() +
                File.separator + "ReportInterfaceInfo.json");
        if (!interfaceFile.exists()) {
            return;
        }

        try {
            Map<String, ReportHolder> interfaceMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(
                                    "ReportInterfaceInfo.json"),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            // If parsing yields null, nothing is sent and the file stays on disk for a later call.
            if (interfaceMap != null) {
                int index = 0;
                for (Map.Entry<String, ReportHolder> interfaceEntry : interfaceMap.entrySet()) {
                    lock.lock();
                    try {
                        // The round trip through JSON turns the payload of the untyped holder into
                        // a DInterfaceInfo.
                        String cache = GsonUtil.getGson().toJson(interfaceEntry.getValue().getPayload());
                        DInterfaceInfo dInterfaceInfo0 = GsonUtil.getGson().fromJson(cache, DInterfaceInfo.class);
                        InterfaceCallerChecker.getInstance().checkCaller(dInterfaceInfo0);
                        LinkedHashMap<String, String> interfaceInfo =
                                HiAnalyticsReporter.getInstance()
                                        .assembleInterfaceReportData(interfaceEntry.getValue().getSecond(), dInterfaceInfo0);
                        HiAnalyticsReporter.getInstance()
                                .onEvent(0, interfaceEntry.getValue().getFirst(), interfaceInfo);
                    }
                    finally {
                        lock.unlock();
                    }
                    index++;
                }
                if (index == interfaceMap.size()) {
                    reportCacheResult(interfaceMap.size(), "ReportInterfaceInfo.json", "1");
                } else {
                    reportCacheResult(index, "ReportInterfaceInfo.json", "0");
                }
                deleteFile(interfaceFile);
            }
        } catch (JsonSyntaxException e) {
            // A file that cannot be parsed is deleted, so its cached events are not sent.
            deleteFile(interfaceFile);
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    /**
     * The maintenance cache is replayed through reportCachedMaintenance. The result event and the
     * file deletion follow the same rules as for interfaces.
     */
    private void reportCachedMaintenanceInfo() {
        File maintenanceFile = new File(AppContextHolder.getAppContext().getFilesDir()
                + File.separator + "ReportMaintenanceInfo.json");
        if (!maintenanceFile.exists()) {
            return;
        }

        try {
            Map<String, ReportHolder> maintenanceMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(
                                    "ReportMaintenanceInfo.json"),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            if (maintenanceMap != null) {
                int index = reportCachedMaintenance(maintenanceMap);
                if (index == maintenanceMap.size()) {
                    reportCacheResult(maintenanceMap.size(),
                            "ReportMaintenanceInfo.json", "1");
                } else {
                    reportCacheResult(index, "ReportMaintenanceInfo.json", "0");
                }
                deleteFile(maintenanceFile);
            }
        } catch (JsonSyntaxException e) {
            deleteFile(maintenanceFile);
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    /**
     * Operation payloads are re-parsed into DOperationInfo and assembled with the stored child
     * type before being sent with type 0.
     */
    private void reportCachedOperations() {
        File operationFile = new File(AppContextHolder.getAppContext().getFilesDir()
                + File.separator + "ReportOperationInfo.json");
        if (!operationFile.exists()) {
            return;
        }

        try {
            Map<String, ReportHolder> operationMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(
                                    "ReportOperationInfo.json"),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            if (operationMap != null) {
                int index = 0;
                for (Map.Entry<String, ReportHolder> operationEntry : operationMap.entrySet()) {
                    lock.lock();
                    try {
                        String cache = GsonUtil.getGson().toJson(operationEntry.getValue().getPayload());
                        DOperationInfo dOperationInfo0 = GsonUtil.getGson().fromJson(cache, DOperationInfo.class);
                        LinkedHashMap<String, String> operationInfo =
                                HiAnalyticsReporter.getInstance()
                                        .assembleOperationReportData(operationEntry.getValue().getSecond(), dOperationInfo0);
                        HiAnalyticsReporter.getInstance()
                                .onEvent(0, operationEntry.getValue().getFirst(), operationInfo);
                    }
                    finally {
                        lock.unlock();
                    }
                    index++;
                }
                if (index == operationMap.size()) {
                    reportCacheResult(operationMap.size(), "ReportOperationInfo.json", "1");
                } else {
                    reportCacheResult(index, "ReportOperationInfo.json", "0");
                }
                deleteFile(operationFile);
            }
        } catch (JsonSyntaxException e) {
            deleteFile(operationFile);
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    /**
     * The origin cache is replayed through reportCachedOrigins, whose count can fall below the map
     * size when a payload parses to null.
     */
    private void reportCachedOriginInfo() {
        File originFile = new File(AppContextHolder.getAppContext().getFilesDir() +
                File.separator + "ReportOriginInfo.json");
        if (!originFile.exists()) {
            return;
        }

        try {
            Map<String, ReportHolder> originMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(
                                    "ReportOriginInfo.json"),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            if (originMap != null) {
                int index = reportCachedOrigins(originMap);
                if (index == originMap.size()) {
                    reportCacheResult(originMap.size(), "ReportOriginInfo.json", "1");
                } else {
                    reportCacheResult(index, "ReportOriginInfo.json", "0");
                }
                deleteFile(originFile);
            }
        } catch (JsonSyntaxException e) {
            deleteFile(originFile);
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    /**
     * The schedule cache is replayed through reportCachedScheduleMap, and the file is then
     * deleted.
     */
    private void reportCachedSchedules() {
        File scheduleFile = new File(AppContextHolder.getAppContext().getFilesDir()
                + File.separator + "ReportScheduleInfo.json");
        if (!scheduleFile.exists()) {
            return;
        }

        try {
            Map<String, ReportHolder> scheduleMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(
                                    "ReportScheduleInfo.json"),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            if (scheduleMap != null) {
                int index = reportCachedScheduleMap(scheduleMap);
                if (index == scheduleMap.size()) {
                    reportCacheResult(scheduleMap.size(), "ReportScheduleInfo.json", "1");
                } else {
                    reportCacheResult(index, "ReportScheduleInfo.json", "0");
                }
                deleteFile(scheduleFile);
            }
        } catch (JsonSyntaxException e) {
            deleteFile(scheduleFile);
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    // Runs the first reports of a two-minute window at once, then spreads later ones over a random delay
    private void postWithRandomDelay(Runnable task) {
        // The first call after a gap of at least 120000 ms opens a window and posts at once with a
        // count of 1. Calls 2 to 50 also post at once. The next 350 calls get a uniform delay in
        // [0, 300000) ms, and later ones get a delay in [0, 600000) ms until a call comes 120 s
        // after the window start.
        if (System.currentTimeMillis() - lastDelayReportTime >= 120000L) {
            lastDelayReportTime = System.currentTimeMillis();
            HandlerThreadUtil.getInstance().post(task);
            delayReportCount = 1;
            HiAILog.d(TAG, "first mLastDelayReportTime: " + lastDelayReportTime);
        } else if (delayReportCount < 50L) {
            HandlerThreadUtil.getInstance().post(task);
            delayReportCount++;
            HiAILog.d(TAG, " mNumber: " + delayReportCount);
        } else if (delayReportCount < 400L) {
            long delayTime = (long) (new SecureRandom().nextDouble() * 300000.0);
            delayReportCount++;
            HiAILog.d(TAG, "onInterfaceReport delayTime is: " + delayTime + " mNumber: " + delayReportCount);
            HandlerThreadUtil.getInstance().postMessageDelayed(task, delayTime);
        } else {
            long delayTime = (long) (new SecureRandom().nextDouble() * 600000.0);
            delayReportCount++;
            HiAILog.d(TAG, "onInterfaceReport delayTime is: " + delayTime + " mNumber: " + delayReportCount);
            HandlerThreadUtil.getInstance().postMessageDelayed(task, delayTime);
        }
    }

    /**
     * After more than 1800000 ms (30 minutes) offline, the global setting is written to "false"
     * and the timer is cleared. A start time of 0 means no offline period is being timed, so
     * nothing is done.
     */
    private void checkOfflineModeTimeout() {
        long current = System.currentTimeMillis();
        if (offlineModeStartTime == 0L || current - offlineModeStartTime <= 1800000L) {
            return;
        }
        Settings.Global.putString(AppContextHolder.getAppContext().getContentResolver(),
                "hiai_offlinemode_enabled", "false");
        offlineModeStartTime = 0;
    }

    /**
     * Reads the whole cache map, adds one holder keyed by the current millis, and writes the map
     * back. Two records made in the same millisecond share a key, so the later one replaces the
     * earlier. The payload is stored untyped, and the replay methods re-parse it by kind.
     */
    private <T> void saveOfflineRecord(String eventId, String childType, T info,
        String fileName) {
        try {
            Map<String, ReportHolder> dataMap =
                    GsonUtil.getGson().fromJson(JsonStorage.readJsonFile(fileName),
                            new TypeToken<Map<String, ReportHolder>>() {
                            }.getType());
            // A missing or empty cache gives a null map, so a new map is started.
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            ReportHolder<T> offlineHolder = new ReportHolder<>();
            offlineHolder.setFirst(eventId);
            offlineHolder.setSecond(childType);
            offlineHolder.setPayload(info);
            dataMap.put(String.valueOf(System.currentTimeMillis()), offlineHolder);
            JsonStorage.writeJsonFile(dataMap, fileName);
        } catch (JsonSyntaxException e) {
            // On a corrupt file the file is removed and this record is not written.
            deleteFile(new File(AppContextHolder.getAppContext().getFilesDir()
                    + File.separator + fileName));
            HiAILog.d(TAG, "JsonSyntaxException");
        }
    }

    /**
     * Only logs whether File.delete succeeded. A failed delete leaves the file for the next
     * replay.
     */
    private void deleteFile(File file) {
        String fileName = file.getName();
        if (!file.delete()) {
            HiAILog.d(TAG, fileName + " is delete failed");
        } else {
            HiAILog.d(TAG, fileName + " is delete");
        }
    }

    /**
     * Returns true once the inputs are valid, even if every element is skipped. Each allowed,
     * non-null element is posted on its own with a uniform delay in [0, 600000) ms, outside the
     * burst counting of postWithRandomDelay.
     */
    @Override
    public boolean onInterfaceBatchReport(List<String> eventIdList, String childType,
        List<DInterfaceInfo> dInterfaceInfoList) {
        if (eventIdList == null || eventIdList.isEmpty()) {
            HiAILog.e(TAG, "eventIdList is empty");
            return false;
        }
        HiAILog.i(TAG, "onInterfaceBatchReport start, " + " time is " + System.currentTimeMillis()
                + ", and size is " + eventIdList.size() + ", and first eventId is "
                + eventIdList.get(0));
        // The null check on childType comes after the log line, which needs only the event list.
        if (childType == null) {
            HiAILog.e(TAG, "childType is empty");
            return false;
        }

        if (dInterfaceInfoList == null || dInterfaceInfoList.isEmpty()) {
            HiAILog.e(TAG, "DInterfaceInfoList is empty");
            return false;
        }

        // Elements are paired by index, so both lists must have the same length.
        if (eventIdList.size() != dInterfaceInfoList.size()) {
            HiAILog.e(TAG, "eventId size is not equal interfaceInfos size");
            return false;
        }

        if (!isEnabled()) {
            HiAILog.e(TAG, "onInterfaceBatchReport isEnableReport is false");
            return false;
        }

        // A batch of exactly 400 is accepted, and 401 is rejected.
        if (eventIdList.size() > 400L) {
            HiAILog.e(TAG, "onInterfaceBatchReport size is over 400");
            return false;
        }
        for (int index = 0; index < eventIdList.size(); index++) {
            if (dInterfaceInfoList.get(index) == null) {
                HiAILog.e(TAG, "DInterfaceInfo is null");
                continue;
            }

            if (!InterfaceCallerChecker.getInstance().isAllowed(eventIdList.get(index))) {
                continue;
            }
            // The lambda needs a variable that is effectively final, so the loop index is copied
            // for each iteration.
            int finalIndex = index;
            Runnable reportTask = () -> reportInterfaceAt(dInterfaceInfoList, finalIndex, childType, eventIdList);
            long delayTime = (long) (new SecureRandom().nextDouble() * 600000.0);
            HandlerThreadUtil.getInstance().postMessageDelayed(reportTask, delayTime);
        }
        HiAILog.i(TAG, "onInterfaceBatchReport end, time is " + System.currentTimeMillis());
        return true;
    }

    /**
     * Enabling and caller permission are checked on the calling thread before scheduling. The
     * burst limiter then decides whether the send runs at once or after a random delay.
     */
    @Override
    public void onInterfaceReport(String eventId, String childType, DInterfaceInfo dInterfaceInfo) {
        if (dInterfaceInfo == null) {
            HiAILog.e(TAG, "DInterfaceInfo is null");
            return;
        }
        if (!isEnabled()) {
            HiAILog.e(TAG, "onInterfaceReport isEnableReport is false");
            return;
        }
        if (!InterfaceCallerChecker.getInstance().isAllowed(eventId)) {
            return;
        }
        HiAILog.d(TAG, "onInterfaceReport eventId is: " + eventId);
        postWithRandomDelay(() -> reportInterface(eventId, childType, dInterfaceInfo));
    }

    /**
     * Posted at once, with no random delay. The enable flag and the "000001" filter are checked
     * inside the task.
     */
    @Override
    public void onMaintenanceReport(String eventId0, DOriginInfo originInfo0) {
        if (originInfo0 == null) {
            HiAILog.e(TAG, "originInfo is null");
            return;
        }

        Runnable reportTask = () -> reportMaintenance(eventId0, originInfo0);
        HandlerThreadUtil.getInstance().post(reportTask);
    }

    /**
     * The interface id is resolved to a plugin name, a child type and an event id through
     * InterfaceInfoManager. The converted info then goes through onInterfaceReport like a normal
     * interface report.
     */
    @Override
    public void onMixedBuildInterfaceReport(DMixedBuildInterfaceInfo mixedBuildInterfaceInfo) {
        if (mixedBuildInterfaceInfo == null) {
            HiAILog.e(TAG, "mixedBuildInterfaceInfo is null");
            return;
        }

        int interfaceId = mixedBuildInterfaceInfo.getInterfaceId();
        final Optional<DInterfaceInfo> dInterfaceInfo =
                convertToInterfaceInfo(mixedBuildInterfaceInfo, interfaceId);
        if (!dInterfaceInfo.isPresent()) {
            HiAILog.e(TAG, "Failed to convert interface info");
            return;
        }
        String childType = getChildType(interfaceId);
        // orElse(null) cannot yield null here, because an empty Optional has already returned
        // above.
        onInterfaceReport(getEventId(interfaceId), childType, dInterfaceInfo.orElse(null));
    }

    /**
     * Only a null payload is rejected here. All other checks run inside the posted task.
     */
    @Override
    public void onOperationReport(String eventId2, String childType2, DOperationInfo operationInfo2) {
        if (operationInfo2 == null) {
            HiAILog.e(TAG, "operationInfo is null");
            return;
        }

        Runnable reportTask = () -> reportOperation(eventId2, childType2, operationInfo2);
        HandlerThreadUtil.getInstance().post(reportTask);
    }

    /**
     * Posted at once. The task also drives the daily full cache replay.
     */
    @Override
    public void onOriginDataReport(String eventId3, DOriginInfo originInfo3) {
        if (originInfo3 == null) {
            HiAILog.e(TAG, "originInfo is null");
            return;
        }

        Runnable reportTask = () -> reportOriginData(eventId3, originInfo3);
        HandlerThreadUtil.getInstance().post(reportTask);
    }

    /**
     * Posted at once. Enabling, caller permission and offline handling are decided when the task
     * runs.
     */
    @Override
    public void onScheduleReport(String eventId4, String childType4, DScheduleInfo scheduleInfo4) {
        if (scheduleInfo4 == null) {
            HiAILog.e(TAG, "scheduleInfo is null");
            return;
        }

        Runnable reportTask = () -> reportSchedule(eventId4, childType4, scheduleInfo4);
        HandlerThreadUtil.getInstance().post(reportTask);
    }
}
