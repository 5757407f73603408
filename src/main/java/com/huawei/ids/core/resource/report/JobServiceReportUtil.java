/*
 * Collects a weekly maintenance report about scheduled jobs and sends it through BigDataReport.
 * addJobServiceTimes runs as jobs fire and keeps a per-job counter in preferences.
 * jobServiceInfoReport proceeds only once CommonReportUtil.isNeedReport accepts the seven-day
 * interval since the stored report time. It then gathers boot time, last silent-update schedule
 * time, free storage, which tracked job IDs are pending, and their counters, and sends them under
 * event "100001". refreshTime runs only after sending, so each report covers the span since the
 * previous one.
 */
package com.huawei.ids.core.resource.report;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.IStatFs;
import com.huawei.ids.core.base.utils.ISystemClock;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.data.report.CommonReportUtil;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.local.job.Scheduler;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 定时任务维测上报工具类
 *
 */
public class JobServiceReportUtil {
    /**
     * 读取资源组静默同步时间时的默认值
     */
    public static final long DEFAULT_RESOURCE_SP_VALUE = 0L;

    /**
     * Preference key for when the public-resource silent-update job was last scheduled; it is read
     * with DEFAULT_RESOURCE_SP_VALUE as default.
     */
    private static final String LAST_PUBLIC_RESOURCE_SCHEDULE_TIME = "last_schedule_public_resource_silent_update_job_time";

    private static final String TAG = "JobServiceReportUtil";

    /**
     * Preference key for the epoch millis of the last sent report; isNeedReport checks it, the
     * report carries it, and refreshTime overwrites it.
     */
    private static final String LAST_REPORT_TIME = "last_one_week_report_time";

    private static final String REPORT_KEY_LAST_REPORT_TIME = "lastReportTime";

    private static final String REPORT_KEY_LAST_TURN_ON_TIME = "lastTurnOnTime";

    private static final String REPORT_KEY_LAST_SCHEDULE_TIME = "lastScheduleTime";

    private static final String REPORT_KEY_AVAILABLE_STORAGE_SIZE = "availableStorageSize";

    private static final String REPORT_KEY_JOB_SCHEDULE_STATE = "jobScheduleState";

    private static final String REPORT_KEY_SILENT_TRIGGER_TIMES = "silentTriggerTimes";

    private static final String REPORT_VALUE_JOB_SCHEDULE_STATE_SUCCESS = "scheduleSuccess";

    private static final String REPORT_VALUE_JOB_SCHEDULE_STATE_NO_JOB_ID = "noJobId";

    private static final String REPORT_VALUE_JOB_SCHEDULE_STATE_NO_SERVICE = "noService";

    private static final String REPORT_VALUE_JOB_SCHEDULE_NO_SERVICE_KEY = "0";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
     */
    private static final int REPORT_PERIODIC = 7 * 24 * 60 * 60 * 1000;

    /**
     * Only these six IDs are checked for pending state, reported with counters, and reset; a
     * counter that addJobServiceTimes keeps for another ID is neither sent nor cleared here.
     */
    private static final List<Integer> JOB_ID_LIST = new ArrayList<Integer>() {
        {
            add(3);
            add(6);
            add(7);
            add(10);
            add(11);
            add(12);
        }
    };

    // 定时任务触发次数的存储key前缀
    public static final String TRIGGER_TIMES_ONE_WEEK = "job_service_update_times_one_week";

    /**
     * 定时任务执行时累加执行次数，上报后清零
     *
     * @param id 定时任务ID
     */
    public static void addJobServiceTimes(int id) {
        // Each job has its own counter, e.g. id 7 uses "job_service_update_times_one_week_7";
        // reading and resetting build the key the same way.
        String key = TRIGGER_TIMES_ONE_WEEK + "_" + id;
        int value = getSpUtil().getPref(
                ContextHolder.getAppContext(), key, 0);
        // 达到上限时从零重新计数
        int times = 0;
        // A counter already at Integer.MAX_VALUE is treated as 0, so the increment below stores 1
        // instead of wrapping to Integer.MIN_VALUE.
        if (value != Integer.MAX_VALUE) {
            times = value;
        }
        times++;
        getSpUtil().storePref(ContextHolder.getAppContext(), key, times);
    }

    /**
     * 是否真正调度了定时任务
     *
     * @param context ContextHolder
     */
    private static Map<String, String> checkJobScheduleState(ContextHolder context) {
        Map<String, String> jobState = new HashMap<>(JOB_ID_LIST.size());
        // The service is used only if it is a Scheduler; anything else, null included, yields the
        // single entry "0" → "noService" in place of per-job entries.
        Object jobSchedulerObject = context.getSystemService("jobscheduler");
        if (jobSchedulerObject instanceof Scheduler) {
            final Scheduler jobScheduler = (Scheduler) jobSchedulerObject;
            List<JobRequirements> allPendingJobs = jobScheduler.getAllPendingJobs();
            // Pending IDs [3, 10], for example, give "3" and "10" scheduleSuccess and "6", "7",
            // "11", "12" noJobId.
            final List<Integer> pendingJobIds = allPendingJobs.stream()
                    .map(JobRequirements::getId).collect(Collectors.toList());

            JOB_ID_LIST.forEach(id -> {
                if (pendingJobIds.contains(id)) {
                    jobState.put(String.valueOf(id), REPORT_VALUE_JOB_SCHEDULE_STATE_SUCCESS);
                } else {
                    jobState.put(String.valueOf(id), REPORT_VALUE_JOB_SCHEDULE_STATE_NO_JOB_ID);
                }
            });
        } else {
            jobState.put(REPORT_VALUE_JOB_SCHEDULE_NO_SERVICE_KEY,
                    REPORT_VALUE_JOB_SCHEDULE_STATE_NO_SERVICE);
            return jobState;
        }
        Logger.debug(TAG, "job status:%s", jobState.toString());
        return jobState;
    }

    /**
     * 获取各定时任务上次执行后的触发次数
     *
     * @param context ContextHolder
     */
    private static Map<String, String> getJobTriggerTimes(ContextHolder context) {
        // One entry per tracked ID, with keys and counts as strings, e.g. {"3":"5","6":"0",...}.
        Map<String, String> jobTimes = new HashMap<>(JOB_ID_LIST.size());
        JOB_ID_LIST.forEach(id -> {
            String key = TRIGGER_TIMES_ONE_WEEK + "_" + id;
            int value = getSpUtil().getPref(context, key, 0);
            jobTimes.put(String.valueOf(id), String.valueOf(value));
        });
        Logger.debug(TAG, "job triggers:%s", jobTimes.toString());
        return jobTimes;
    }

    private static ISpUtil getSpUtil() {
        return Container.getCurrent().getComponent(ISpUtil.class);
    }

    /**
     * 上报任务调度情况，系统启动时间，存储空间剩余，上一次执行静默同步的时间
     *
     * @param context ContextHolder
     */
    public static void jobServiceInfoReport(ContextHolder context) {
        Logger.info(TAG, "jobServiceInfoReport");
        // Returns without reporting or touching stored values while the week has not passed, so
        // the counters keep growing.
        if (!CommonReportUtil.isNeedReport(context, LAST_REPORT_TIME, REPORT_PERIODIC)) {
            return;
        }
        // Read before refreshTime overwrites it, so the report carries the previous report time.
        long lastReportTime = getSpUtil().getPref(context, LAST_REPORT_TIME, 0L);
        LinkedHashMap<String, String> reportMap = new LinkedHashMap<>();
        reportMap.put(REPORT_KEY_LAST_REPORT_TIME, String.valueOf(lastReportTime));
        // Boot moment is wall-clock now minus time since boot, e.g. 1,700,000,000,000 − 3,600,000
        // = 1,699,996,400,000 ms for a device up one hour.
        long systemBootTimeStamp = System.currentTimeMillis()
                - Container.getCurrent().getComponent(ISystemClock.class).getElapsedRealtime();
        reportMap.put(REPORT_KEY_LAST_TURN_ON_TIME, String.valueOf(systemBootTimeStamp));
        long lastScheduleTime = getSpUtil().getPref(
                context,
                LAST_PUBLIC_RESOURCE_SCHEDULE_TIME,
                DEFAULT_RESOURCE_SP_VALUE);
        reportMap.put(REPORT_KEY_LAST_SCHEDULE_TIME, String.valueOf(lastScheduleTime));

        IStatFs iStatFs = Container.getCurrent().getComponent(IStatFs.class);
        long size = iStatFs.getBlockSizeLong();
        long availableBlocks = iStatFs.getAvailableBlocksLong();
        // Free bytes divided by 1024 give KB, e.g. 4096 × 250,000 = 1,024,000,000 bytes →
        // 1,000,000.
        long storageSize = (availableBlocks * size) / 1024L;
        reportMap.put(REPORT_KEY_AVAILABLE_STORAGE_SIZE, String.valueOf(storageSize));
        Logger.debug(TAG, "storageSize:%s", reportMap.get(REPORT_KEY_AVAILABLE_STORAGE_SIZE));

        Map<String, String> stateMap = checkJobScheduleState(context);
        reportMap.put(REPORT_KEY_JOB_SCHEDULE_STATE,
                new JSONObject().fluentPutAll(stateMap).toString());

        Map<String, String> triggerMap = getJobTriggerTimes(context);
        reportMap.put(REPORT_KEY_SILENT_TRIGGER_TIMES,
                new JSONObject().fluentPutAll(triggerMap).toString());

        String deviceId = Container.getCurrent().getComponent(ISystemUtil.class).getDeviceId();
        Optional<String> optional = CommonReportUtil.getAnonymousId(deviceId);
        // A missing anonymous ID is sent as an empty udid rather than omitted.
        String anonymousId = optional.orElse("");
        reportMap.put("udid", anonymousId);

        DOriginInfo dOriginInfo = new DOriginInfo(reportMap);
        BigDataReport bigDataReport = Container.getCurrent().getComponent(BigDataReport.class);
        bigDataReport.onMaintenanceReport("100001", dOriginInfo);
        // Reached only after onMaintenanceReport returns; if a step above throws, the report time
        // and counters stay unchanged and the next call tries again.
        refreshTime(context);
    }

    /**
     * Stores now as the last report time, then zeroes the counter of each tracked job ID.
     */
    private static void refreshTime(ContextHolder context) {
        // 刷新上报时间
        getSpUtil().storePref(context, LAST_REPORT_TIME, System.currentTimeMillis());

        // 重置触发次数
        JOB_ID_LIST.forEach(id -> getSpUtil().storePref(context,
                TRIGGER_TIMES_ONE_WEEK + "_" + id, 0));
    }

}
