/*
 * Builds maintenance reports about resource packages and their silent updates and sends them
 * through BigDataReport. registeredResResult sends every registered package under event "100005",
 * at most once per three-day interval kept in preferences. Each silentUpdate* method starts from
 * getSilentUpdateBaseMap, whose result fields default to the string "null", and overwrites or adds
 * the fields for one query or download outcome. It then sends the map under event "100002".
 * ResDownloadRecord is filled by download callbacks under one lock. Once hasFinished() reports
 * that all expected downloads ended, report() passes its lists and success rate to
 * silentUpdateDownloadResult.
 */
package com.huawei.ids.core.resource.report;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.data.report.CommonReportUtil;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 包含资源组创建，Job执行上报
 */
public class ResReportUtil {
    /**
     * 资源组同步/不同步上报key值
     */

    private static final String REPORT_KEY_NETWORK_TYPE = "networkType";

    /**
     * Field carrying a JSON array of resId+versionInfo strings for every package in the local
     * database.
     */
    private static final String REPORT_KEY_REGISTERED_RES_LIST = "registeredResList";

    private static final String REPORT_KEY_NEW_RES_LIST = "newResList";

    private static final String REPORT_KEY_DOWNLOADED_RES_LIST = "downloadedResList";

    private static final String REPORT_KEY_DOWNLOAD_SUCCESS_RATE = "downloadSuccessRate";

    private static final String REPORT_KEY_DOWNLOAD_FAILED_LIST = "downloadedFailedList";

    private static final String REPORT_KEY_QUERIED_RES_LIST = "queriedResList";

    private static final String REPORT_KEY_NOT_DOWNLOAD_REASON = "notDownloadReason";

    private static final String REPORT_KEY_NOT_QUERY_REASON = "notQueryReason";

    private static final String REPORT_DEFAULT_STRING_VALUE = "null";

    private static final String REPORT_NEW_RES_LIST_EMPTY = "empty";

    private static final String REPORT_NEW_RES_LIST_ERROR = "queryCloudError";

    private static final String LAST_REPORT_TIME = "last_queried_resource_report_time";

    private static final String TAG = "ResReportUtil";

    private static final String SPLIT_MARK = ":";

    /**
     * 没有需要查询的资源
     */
    public static final String REPORT_NOT_QUERY_REASON_NO_RES_NEED_QUERY = "noResourceNeedQuery";

    /**
     * 网络不满足，不能请求
     */
    public static final String REPORT_NOT_QUERY_REASON_NETWORK_NOT_SATISFY = "networkNotSatisfy";

    /**
     * 存在未完成任务，不能请求
     */
    public static final String REPORT_NOT_QUERY_REASON_HAS_RUNNING_JOB = "hasRunningJob";

    /**
     * cpu使用超标，不能请求
     */
    public static final String REPORT_NOT_QUERY_REASON_CPU_USAGE = "cpuUsageError";

    /**
     * 所有资源均为最新，无需下载
     */
    public static final String REPORT_NOT_QUERY_REASON_NO_RES_NEED_DOWNLOAD = "noResourceNeedDownload";


    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, three days, the minimum gap between
     * registered-package reports.
     */
    private static final int REPORT_PERIODIC = 3 * 24 * 60 * 60 * 1000;

    /**
     * These three components are resolved once, when the class is first initialized, and reused by
     * every report after that.
     */
    private static final BigDataReport BIG_DATA_REPORT = Container.getCurrent()
            .getComponent(BigDataReport.class);

    private static final INetworkUtil NETWORK_UTIL = Container.getCurrent()
            .getComponent(INetworkUtil.class);

    private static final ISpUtil SP_UTIL = Container.getCurrent()
            .getComponent(ISpUtil.class);

    /**
     * 已注册的资源包下载下来上报的封装类
     */
    public static class ResDownloadRecord {
        /**
         * Sent as the rate ("-1.0") when no download has finished, which keeps that case apart
         * from a real 0.0.
         */
        private static final float NO_RESOURCE_DOWNLOADED = -1f;

        /**
         * Digits kept after the decimal point when the success rate is rounded.
         */
        private static final int DECIMAL_NUM = 6;

        /**
         * Guards every list and counter below so the add, count and check methods can be called
         * from several threads.
         */
        private final Object lock = new Object();

        private List<String> newResInfoList = new ArrayList<>();

        private List<String> downloadedResInfoList = new ArrayList<>();

        private List<String> downloadFailedResInfoList = new ArrayList<>();

        /**
         * Holds bare resIds of successes, unlike downloadedResInfoList, which holds
         * resId+versionInfo and feeds the report.
         */
        private List<String> downloadedResIdList = new ArrayList<>();

        /**
         * Set when hasFinished() first answers true, so later calls answer false and the record is
         * reported once.
         */
        private boolean hasReport;

        /**
         * Expected number of downloads; subTotal lowers it, e.g. 3 becomes 2 after one call.
         */
        private int totalNum;

        /**
         * Downloads that ended, whether they succeeded or failed; this is compared with totalNum
         * and is the divisor of the success rate.
         */
        private int hasFinished = 0;

        /**
         * 传递所有需要下载的总数量
         *
         * @param totalNum 下载总数量
         */
        public ResDownloadRecord(int totalNum) {
            this.totalNum = totalNum;
        }

        /**
         * 记录一个已结束（成功或失败）的下载
         */
        public void addHasFinished() {
            synchronized (lock) {
                hasFinished++;
            }
        }

        /**
         * 每下载一个，就add一个
         *
         * @param resId       下载下来的resId
         * @param versionInfo 下载下来的verInfo
         */
        public void addDownloadedRes(String resId, String versionInfo) {
            // Both lists grow together; the pair string joins resId and versionInfo with no
            // separator, e.g. "res1" and "2.0" give "res12.0".
            synchronized (lock) {
                downloadedResIdList.add(resId);
                String resIdAndVerCode = resId + versionInfo;
                downloadedResInfoList.add(resIdAndVerCode);
            }
        }

        /**
         * Failures are only listed here; counting them toward completion is left to
         * addHasFinished.
         */
        public void addDownloadFailedRes(String resId, String versionInfo) {
            synchronized (lock) {
                String resIdAndVerCode = resId + versionInfo;
                downloadFailedResInfoList.add(resIdAndVerCode);
            }
        }

        /**
         * Records a package that needs downloading, in the same resId+versionInfo form, later sent
         * as newResList.
         */
        public void addNewRes(String resId, String versionInfo) {
            synchronized (lock) {
                String resIdAndVerCode = resId + versionInfo;
                newResInfoList.add(resIdAndVerCode);
            }
        }

        /**
         * 判断是否下载完毕了所有资源，借此判断合适report
         *
         * @return 是与否
         */
        public boolean hasFinished() {
            synchronized (lock) {
                // True exactly once, on the first call where finished equals expected. For
                // example, with totalNum 3, one subTotal and two addHasFinished calls, the next
                // call gives true and every later one false. With totalNum 0, the first call
                // already gives true.
                if (totalNum == hasFinished && !hasReport) {
                    hasReport = true;
                    return true;
                }
                return false;
            }
        }

        private float calculateSuccessRate() {
            synchronized (lock) {
                if (hasFinished == 0) {
                    return NO_RESOURCE_DOWNLOADED;
                } else {
                    // Successes over finished downloads, rounded half up to six places, e.g. 2 of
                    // 3 gives 0.666667.
                    return BigDecimal
                            .valueOf((float) downloadedResInfoList.size() / hasFinished)
                            .setScale(DECIMAL_NUM, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                }
            }
        }

        /**
         * The rate travels as a string, e.g. "0.666667", or "-1.0" when nothing has finished.
         */
        public void report() {
            silentUpdateDownloadResult(newResInfoList, downloadedResInfoList,
                    String.valueOf(calculateSuccessRate()),
                    downloadFailedResInfoList);
        }

        /**
         * 下载总数减一
         */
        public void subTotal() {
            synchronized (lock) {
                totalNum--;
            }
        }

        /**
         * Returns the record's own list, not a copy, so the caller also sees later additions.
         */
        public List<String> getDownloadedResIdList() {
            synchronized (lock) {
                return downloadedResIdList;
            }
        }
    }

    /**
     * Fixes the field order of every silent-update report: networkType, notQueryReason,
     * newResList, downloadedResList, downloadSuccessRate, queriedResList, udid. Overwriting one of
     * these keys later keeps its place. notDownloadReason and downloadedFailedList are not set
     * here, so they are appended after udid.
     */
    private static LinkedHashMap<String, String> getSilentUpdateBaseMap() {
        LinkedHashMap<String, String> silentUpdateBaseMap = new LinkedHashMap<>();
        // Network type is read again for every report.
        silentUpdateBaseMap.put(REPORT_KEY_NETWORK_TYPE,
                String.valueOf(NETWORK_UTIL.getNetworkType()));
        silentUpdateBaseMap.put(REPORT_KEY_NOT_QUERY_REASON,
                REPORT_DEFAULT_STRING_VALUE);
        silentUpdateBaseMap.put(REPORT_KEY_NEW_RES_LIST,
                REPORT_DEFAULT_STRING_VALUE);
        silentUpdateBaseMap.put(REPORT_KEY_DOWNLOADED_RES_LIST,
                REPORT_DEFAULT_STRING_VALUE);
        silentUpdateBaseMap.put(REPORT_KEY_DOWNLOAD_SUCCESS_RATE,
                REPORT_DEFAULT_STRING_VALUE);
        silentUpdateBaseMap.put(REPORT_KEY_QUERIED_RES_LIST,
                REPORT_DEFAULT_STRING_VALUE);

        String deviceId = Container.getCurrent().getComponent(ISystemUtil.class).getDeviceId();
        Optional<String> optional = CommonReportUtil.getAnonymousId(deviceId);
        String anonymousId = optional.orElse("");
        silentUpdateBaseMap.put("udid", anonymousId);
        return silentUpdateBaseMap;
    }

    /**
     * Sent under event "100005", separate from the silent-update event "100002".
     */
    private static void registeredResReport(LinkedHashMap<String, String> reportMap) {
        DOriginInfo dOriginInfo = new DOriginInfo(reportMap);
        BIG_DATA_REPORT.onMaintenanceReport("100005", dOriginInfo);
    }

    /**
     * 注册资源组同步上报
     *
     */
    public static synchronized void registeredResResult() {
        // V/100005
        ContextHolder context = ContextHolder.getAppContext();
        // Returns at once within three days of the stored report time; the method is synchronized,
        // so two callers cannot both pass this check before the timestamp is stored.
        if (!CommonReportUtil.isNeedReport(context, LAST_REPORT_TIME, REPORT_PERIODIC)) {
            return;
        }

        // A null or empty package list returns without storing the timestamp, so the next call
        // checks again.
        List<ResPackage> resPackageList = ResDatabaseUtil.getAllRespackage();
        if (resPackageList == null || resPackageList.isEmpty()) {
            Logger.info(TAG, "resPackageList is null or empty");
            return;
        }
        LinkedHashMap<String, String> reportMap = new LinkedHashMap<>();
        // Each entry is resId followed directly by versionInfo.
        List<String> registeredResList = resPackageList.stream()
                .map(resPackage -> resPackage.getResId() + resPackage.getResVersionInfo())
                .collect(Collectors.toList());
        reportMap.put(REPORT_KEY_REGISTERED_RES_LIST, new JSONArray()
                .fluentAddAll(registeredResList)
                .toString());

        String deviceId = Container.getCurrent().getComponent(ISystemUtil.class).getDeviceId();
        Optional<String> optional = CommonReportUtil.getAnonymousId(deviceId);
        String anonymousId = optional.orElse("");
        reportMap.put("udid", anonymousId);
        Logger.debug(TAG, "registeredResList:" + reportMap.get(REPORT_KEY_REGISTERED_RES_LIST));
        registeredResReport(reportMap);

        // 进行上报之后刷新上报的时间戳
        SP_UTIL.storePref(context, LAST_REPORT_TIME, System.currentTimeMillis());
    }

    /**
     * Marks a failed cloud query by setting newResList to "queryCloudError"; the other result
     * fields stay "null".
     */
    public static void silentUpdateCloudQueryError() {
        Logger.info(TAG, "silentUpdateCloudQueryError");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        reportMap.put(REPORT_KEY_NEW_RES_LIST, REPORT_NEW_RES_LIST_ERROR);
        silentUpdateReport(reportMap);
    }

    /**
     * Like the error case, but newResList is "empty" for a query that found no new package.
     */
    public static void silentUpdateCloudQueryNoNewRes() {
        Logger.info(TAG, "silentUpdateCloudQueryNoNewRes");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        reportMap.put(REPORT_KEY_NEW_RES_LIST, REPORT_NEW_RES_LIST_EMPTY);
        silentUpdateReport(reportMap);
    }

    public static void silentUpdateDownloadResult(
            List<String> newResList, List<String> downloadedResList,
            String downloadSuccessRate, List<String> downloadedFailedList) {
        Logger.info(TAG, "silentUpdateDownloadResult");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        // Each list becomes a JSON array string; downloadSuccessRate is stored as given, e.g.
        // "-1.0" from ResDownloadRecord.
        reportMap.put(REPORT_KEY_NEW_RES_LIST, new JSONArray()
                .fluentAddAll(newResList)
                .toString());
        Logger.debug(TAG, "newResList:%s", reportMap.get(REPORT_KEY_NEW_RES_LIST));

        reportMap.put(REPORT_KEY_DOWNLOADED_RES_LIST, new JSONArray()
                .fluentAddAll(downloadedResList)
                .toString());
        Logger.debug(TAG, "downloadedResList:%s", reportMap.get(REPORT_KEY_DOWNLOADED_RES_LIST));

        reportMap.put(REPORT_KEY_DOWNLOAD_SUCCESS_RATE, String.valueOf(downloadSuccessRate));
        Logger.debug(TAG, "downLoadSuccessRate:%s", reportMap.get(REPORT_KEY_DOWNLOAD_SUCCESS_RATE));

        // downloadedFailedList is not in the base map, so it lands after udid.
        reportMap.put(REPORT_KEY_DOWNLOAD_FAILED_LIST, new JSONArray()
                .fluentAddAll(downloadedFailedList)
                .toString());
        Logger.debug(TAG, "downloadedFailedList:%s", reportMap.get(REPORT_KEY_DOWNLOAD_FAILED_LIST));

        silentUpdateReport(reportMap);
    }

    /**
     * The reason is appended after udid as notDownloadReason, e.g.
     * REPORT_NOT_QUERY_REASON_NO_RES_NEED_DOWNLOAD, while notQueryReason keeps "null".
     */
    public static void silentUpdateNotDownload(String notDownloadReason) {
        Logger.info(TAG, "silentUpdateNotDownload");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        reportMap.put(REPORT_KEY_NOT_DOWNLOAD_REASON, notDownloadReason);
        silentUpdateReport(reportMap);
    }


    /**
     * Replaces the "null" default of notQueryReason in place, e.g. with
     * REPORT_NOT_QUERY_REASON_NETWORK_NOT_SATISFY.
     */
    public static void silentUpdateNotQuery(String notQueryReason) {
        Logger.info(TAG, "silentUpdateNotQuery");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        reportMap.put(REPORT_KEY_NOT_QUERY_REASON, notQueryReason);
        silentUpdateReport(reportMap);
    }

    /**
     * Only queriedResList is filled, as a JSON array string; newResList and the download fields
     * stay "null".
     */
    public static void silentUpdateQueriedResult(List<String> queriedResList) {
        Logger.info(TAG, "silentUpdateQueriedResult");
        LinkedHashMap<String, String> reportMap = getSilentUpdateBaseMap();
        reportMap.put(REPORT_KEY_QUERIED_RES_LIST, new JSONArray()
                .fluentAddAll(queriedResList)
                .toString());
        Logger.debug(TAG, "queriedResList:%s", reportMap.get(REPORT_KEY_QUERIED_RES_LIST));
        silentUpdateReport(reportMap);
    }

    /**
     * Every silent-update variant ends here under event "100002".
     */
    private static void silentUpdateReport(LinkedHashMap<String, String> reportMap) {
        DOriginInfo dOriginInfo = new DOriginInfo(reportMap);
        BIG_DATA_REPORT.onMaintenanceReport("100002", dOriginInfo);
    }
}
