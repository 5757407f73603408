/*
 * Keeps per-package call timestamps, split by API name, and decides whether a package has exceeded
 * per-minute or per-day limits, both overall and per API. Limits come from the apiCallTimesLimit
 * asset, read once per limiter; a missing or unparsable key means Integer.MAX_VALUE.
 * CallLimitGuard calls recordCall first, then the package-wide checks, which prune stale
 * timestamps and persist day history through CallTimeStore, then the per-API checks. The first
 * breach of a limit, or a breach after its report window has passed, sends one report and drops
 * every API record of the package.
 */
package com.huawei.hiai.hiaid.hiaif.hiaia;

import com.huawei.hiai.pdk.bigreport.DScheduleInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * check limit for each APP
 */
public class CallLimiter {
    private static final String LOG_TAG = "c";
    /**
     * 0 means no report yet, so the first breach always reports; the same rule holds for the other
     * three report times.
     */
    private long lastMinuteReportTime;
    private long lastDayReportTime;
    private String packageName;
    private Properties properties;

    /**
     * Window in minutes for both minute counting and minute re-reporting; with no property it is
     * Integer.MAX_VALUE, so minute timestamps practically never expire.
     */
    private long minuteLength = 0;
    private long oneDayCallTimesLimit = 0;
    private long minuteCallTimesLimit = 0;
    /**
     * One record per API name, with null names stored under "api_name_all"; any report clears the
     * whole map.
     */
    private Map<String, ApiCallRecord> apiRecords = new ConcurrentHashMap<>();


    public CallLimiter(String packageName) {
        this.packageName = packageName;
        properties = PropertiesLoader.loadApiCallTimesLimit(AppContextHolder.getAppContext());
        oneDayCallTimesLimit = getCallTimesLimit("oneDayCallTimesLimit", Integer.MAX_VALUE);
        minuteCallTimesLimit = getCallTimesLimit("minuteCallTimesLimit", Integer.MAX_VALUE);
        minuteLength = getCallTimesLimit("minuteLength", Integer.MAX_VALUE);
    }

    /**
     * Absent or non-numeric values fall back to the default; for example, "abc" logs an error and
     * yields Integer.MAX_VALUE.
     */
    private int getCallTimesLimit(String key, int defaultValue) {
        String property = properties.getProperty(key);
        if (property == null) {
            return defaultValue;
        }
        try {
            // 通过 Integer.parseInt 将字符串转换为 int 类型
            return Integer.parseInt(property);
        } catch (NumberFormatException e) {
            HiAILog.e(LOG_TAG, "getCallTimesLimitValue error " + e.getMessage());
        }
        return defaultValue;
    }

    protected void recordCall(String apiName, long currentTime) {
        if (apiName == null) {
            // CallLimitGuard skips the per-API checks for a null name, so this bucket only feeds
            // the package totals.
            apiName = "api_name_all";
        }

        ApiCallRecord apiCallRecord = apiRecords.get(apiName);
        if (apiCallRecord == null) {
            // A new record loads its persisted day history, so calls made before a restart or
            // before a report cleared the map still count toward the day limits.
            apiCallRecord = new ApiCallRecord(apiName);
            apiRecords.put(apiName, apiCallRecord);
        }
        apiCallRecord.addCall(currentTime);
    }

    /**
     * A missing record for apiName, such as one cleared by a report on another thread, counts as
     * not exceeded.
     */
    boolean isApiDayLimitExceeded(String apiName, long currentTime) {
        ApiCallRecord apiCallRecord = apiRecords.get(apiName);
        return apiCallRecord != null && apiCallRecord.checkApiDayLimit(currentTime);
    }

    /**
     * The package total is the number of calls in the last 24 hours across all APIs. The current
     * call is recorded before this runs, so with a limit of 100 the 100th call passes and the
     * 101st is blocked.
     */
    boolean isDayLimitExceeded(long currentTime) {
        int callTimes = 0;
        for (Map.Entry<String, ApiCallRecord> entry : apiRecords.entrySet()) {
            ApiCallRecord oneApiCallRecord = entry.getValue();
            oneApiCallRecord.pruneDayCalls(currentTime);
            callTimes += oneApiCallRecord.getDayCallCount();
        }
        if (callTimes > oneDayCallTimesLimit) {
            HiAILog.w(LOG_TAG, "reportDayCallTimeLimit call times large then MAX_ONE_DAY_CALL_TIMES packagename : " +
                    packageName + " count : " + callTimes);
            // The method returns true even when the report itself is throttled, so blocking does
            // not depend on reporting.
            reportDayCallTimeLimit(packageName, currentTime, callTimes);
            return true;
        }
        return false;
    }

    boolean isApiMinuteLimitExceeded(String apiName, long currentTime) {
        ApiCallRecord apiCallRecord = apiRecords.get(apiName);
        return apiCallRecord != null && apiCallRecord.checkApiMinuteLimit(currentTime);
    }

    /**
     * Like the day check, but over the minute queues; the sum counts calls within minuteLength
     * minutes across all APIs.
     */
    boolean isMinuteLimitExceeded(long currentTime) {
        int count = 0;
        for (Map.Entry<String, ApiCallRecord> record : apiRecords.entrySet()) {
            ApiCallRecord apiDetail = record.getValue();
            apiDetail.pruneMinuteCalls(currentTime);
            count += apiDetail.getMinuteCallCount();
        }
        if (count > minuteCallTimesLimit) {
            HiAILog.w(LOG_TAG, "reportMinuteCallTimeLimit call times large then MAX_MINUTE_CALL_TIMES packagename : " +
                    packageName + " count : " + count);
            reportMinuteCallTimeLimit(packageName, currentTime, count);
            return true;
        }
        return false;
    }

    private void reportDayCallTimeLimit(String packageName, long currentTime, int callCount) {
        // Reports at most once per 24 hours per limiter. After the clear, the next call builds
        // fresh records whose day history is reloaded from CallTimeStore and whose minute history
        // starts empty.
        if (lastDayReportTime == 0 || (currentTime - lastDayReportTime) > 86400000L) {
            HiAILog.d(LOG_TAG, "reportDayCallTimeLimit report " + packageName + " count : " + callCount);
            DScheduleInfo info = new DScheduleInfo();
            info.setApiName("api_name_all");
            info.setCallTimes(callCount);
            info.setPackageName(packageName);
            info.setRunTime(currentTime);
            ReportCoreManager.getInstance().onScheduleReport("4000", "dayCalltimes", info);
            lastDayReportTime = currentTime;

            apiRecords.clear();
        }
    }

    private void reportMinuteCallTimeLimit(String packageName, long currentTime, int callCount) {
        // Throttled by the same minuteLength window that is used for counting.
        if (lastMinuteReportTime == 0 || (currentTime - lastMinuteReportTime) > (minuteLength * 60000L)) {
            HiAILog.d(LOG_TAG, "reportMinuteCallTimeLimit report " + packageName);
            DScheduleInfo info = new DScheduleInfo();
            info.setApiName("api_name_all");
            info.setCallTimes(callCount);
            info.setPackageName(packageName);
            info.setRunTime(currentTime);
            ReportCoreManager.getInstance().onScheduleReport("4001", "minuteCalltimes", info);
            lastMinuteReportTime = currentTime;

            apiRecords.clear();
        }
    }

    /**
     * Holds per-API timestamp queues; addCall fills both queues together, but only the day queue
     * is loaded from and saved to CallTimeStore.
     */
    private class ApiCallRecord {
        private String apiName;

        private Queue<Long> dayCallTimes = new ConcurrentLinkedQueue<>();
        private Queue<Long> minuteCallTimes = new ConcurrentLinkedQueue<>();
        private long lastApiDayReportTime;
        private long lastApiMinuteReportTime;

        private long lastSaveTime;

        private long apiDayCallTimesLimit = 0;
        private long apiMinuteCallTimesLimit = 0;

        ApiCallRecord(String apiName) {
            this.apiName = apiName;
            // For an API named foo, the day limit is read from key foo.day and the minute limit
            // from key foo.
            apiDayCallTimesLimit = getCallTimesLimit(apiName + ".day", Integer.MAX_VALUE);
            apiMinuteCallTimesLimit = getCallTimesLimit(apiName, Integer.MAX_VALUE);
            // Replaces the empty queue from the field initializer with the stored history.
            dayCallTimes = loadCallTimes();
        }

        private void addCall(long callTime) {
            dayCallTimes.add(callTime);
            minuteCallTimes.add(callTime);
        }

        /**
         * 限制某api一天访问次数
         */
        private boolean checkApiDayLimit(long currentTime) {
            // Counts the day queue as it stands; pruning happens in isDayLimitExceeded, which
            // CallLimitGuard runs first whenever this check is reached.
            int count = dayCallTimes.size();
            if (count > apiDayCallTimesLimit) {
                HiAILog.w(LOG_TAG, "reportApiDayCallTimeLimit call times large then api MAX_DAY_CALL_TIMES " +
                        "packagename : " + packageName + " apiname : " + apiName + " count : " + count);
                reportApiDayCallTimeLimit(packageName, apiName, currentTime, count);
                return true;
            }
            return false;
        }

        private boolean checkApiMinuteLimit(long currentTime) {
            int count = getMinuteCallCount();
            if (count > apiMinuteCallTimesLimit) {
                HiAILog.w(LOG_TAG, "reportApiMinuteCallTimeLimit call times large then api MAX_MINUTE_CALL_TIMES " +
                        "packagename : " + packageName + " apiname : " + apiName + " count : " + count);
                reportApiMinuteCallTimeLimit(packageName, apiName, currentTime, count);
                return true;
            }
            return false;
        }

        /**
         * Relies on timestamps being queued in increasing order, so it stops at the first one
         * still inside the 24-hour window.
         */
        private void pruneDayCalls(long limitTime) {
            Iterator<Long> iterator = dayCallTimes.iterator();
            while (iterator.hasNext()) {
                Long callTime = iterator.next();
                if (limitTime - callTime > 86400000L) {
                    iterator.remove();
                } else {
                    break;
                }
            }
            // Saving rides on pruning and happens at most once per ten minutes per record;
            // lastSaveTime starts at 0, so the first prune saves.
            saveCallTimesIfDue(limitTime);
        }

        private void pruneMinuteCalls(long limitTime) {
            Iterator<Long> iterator = minuteCallTimes.iterator();
            while (iterator.hasNext()) {
                Long callTime = iterator.next();
                // With minuteLength 1, entries older than 60,000 ms are dropped.
                if (limitTime - callTime > (minuteLength * 60000L)) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }

        int getDayCallCount() {
            return dayCallTimes.size();
        }

        private int getMinuteCallCount() {
            return minuteCallTimes.size();
        }

        private Queue<Long> loadCallTimes() {
            return CallTimeStore.loadCallTimes(packageName, apiName);
        }

        private void reportApiDayCallTimeLimit(String packageName, String apiName, long currentTime, int callCount) {
            if (lastApiDayReportTime == 0 || (currentTime - lastApiDayReportTime) > 86400000L) {
                HiAILog.d(LOG_TAG, "reportApiDayCallTimeLimit report " + packageName + ":" + apiName);
                DScheduleInfo info = new DScheduleInfo();
                info.setApiName(apiName);
                info.setCallTimes(callCount);
                info.setPackageName(packageName);
                info.setRunTime(currentTime);
                ReportCoreManager.getInstance().onScheduleReport("4002", "dayCalltimes", info);
                lastApiDayReportTime = currentTime;

                // A per-API breach clears the records of every API in the package, not only this
                // one.
                apiRecords.clear();
            }
        }

        private void reportApiMinuteCallTimeLimit(String packageName, String apiName, long currentTime, int callCount) {
            if (lastApiMinuteReportTime == 0 || (currentTime - lastApiMinuteReportTime) > (minuteLength * 60000L)) {
                HiAILog.d(LOG_TAG, "reportApiMinuteCallTimeLimit report " + packageName + ":" + apiName);
                DScheduleInfo info = new DScheduleInfo();
                info.setApiName(apiName);
                info.setCallTimes(callCount);
                info.setPackageName(packageName);
                info.setRunTime(currentTime);
                ReportCoreManager.getInstance().onScheduleReport("4003", "minuteCalltimes", info);
                lastApiMinuteReportTime = currentTime;

                apiRecords.clear();
            }
        }


        private void saveCallTimesIfDue(long currentTime) {
            // 限定每10分钟存储一次
            if ((currentTime - lastSaveTime) > 600000L) {
                CallTimeStore.saveCallTimes(packageName, apiName, dayCallTimes);
                lastSaveTime = currentTime;
            }
        }
    }
}
