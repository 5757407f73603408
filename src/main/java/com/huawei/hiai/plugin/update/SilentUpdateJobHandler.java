/*
 * Registers the silent plugin update jobs with JobScheduler. onSilentUpdate returns early when the
 * updater has no pending messages. Otherwise it snapshots the pending job ids, cancels legacy ids
 * 15 to 17, and calls scheduleIfNeeded for each id in JOB_IDS. scheduleIfNeeded skips ids that are
 * already pending or whose priority has no plugins, then goes through scheduleJob and
 * buildJobInfo, which route ids 18, 19, 21 and 22 to charging or delay jobs and every other id to
 * the low-priority service. Finally a config listener is registered, which cancels and rebuilds
 * the named job through onJobConfigChanged on each change.
 */
package com.huawei.hiai.plugin.update;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.AbsSilentUpdateHandler;
import com.huawei.hiai.plugin.silentupdate.jobservice.ChargeJobService;
import com.huawei.hiai.plugin.silentupdate.jobservice.TimeDelayJobService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newlow.LowPriorityUpdateService;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigManager;
import com.huawei.hiai.plugin.update.silent.config.JobServiceConfig2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 静默安装JobServiceHandler
 *
 */
public class SilentUpdateJobHandler extends AbsSilentUpdateHandler {
    private static final String TAG = SilentUpdateJobHandler.class.getSimpleName();

    /**
     * Iteration order used by onSilentUpdate: 21 and 22 (high), then 23 (low), then 18 and 19
     * (medium).
     */
    private static final List<Integer> JOB_IDS = Arrays.asList(21, 22, 23, 18, 19);

    /**
     * Priority name per job id, used to query PluginSilentUpdater; an id outside the map yields
     * null.
     */
    private static final Map<Integer, String> JOB_PRIORITY_MAP = new HashMap<>();

    static {
        JOB_PRIORITY_MAP.put(21, "high");
        JOB_PRIORITY_MAP.put(22, "high");
        JOB_PRIORITY_MAP.put(18, "medium");
        JOB_PRIORITY_MAP.put(19, "medium");
        JOB_PRIORITY_MAP.put(23, "low");
    }

    protected SilentUpdateJobHandler(Looper looper) {
        super(looper);
        // 初始化SecureRandom
        new SecureRandom().nextDouble();
    }

    /**
     * A null context or a car device yields an empty result, which scheduleJob reports as a
     * failure. Example: id 23 falls to the else branch and is built by buildLowPriorityJob.
     */
    private Optional<JobInfo> buildJobInfo(Context context, int jobType, String priority) {
        if (context == null) {
            HiAILog.d(TAG, "Context is null.");
            return Optional.empty();
        }

        if (SilentUpdateUtil2.isCarDevice()) {
            HiAILog.d(TAG, "devices is car");
            return Optional.empty();
        }

        if (jobType == 19
                || jobType == 18) {
            return buildChargeOrDelayJob(context, jobType);
        } else if (jobType == 21
                || jobType == 22) {
            return buildChargeOrDelayJob(context, jobType);
        } else {
            return buildLowPriorityJob(context, jobType);
        }
    }

    /**
     * Ids 18 and 22 run TimeDelayJobService after a randomized minimum latency derived from the
     * configured period for the id's priority level. Ids 19 and 21 run ChargeJobService and only
     * require charging, with no network or latency constraint.
     */
    private Optional<JobInfo> buildChargeOrDelayJob(Context context, int jobType) {
        JobInfo.Builder jobBuilder;

        if (jobType == 18
                || jobType == 22) {
            jobBuilder = new JobInfo.Builder(jobType, new ComponentName(context, TimeDelayJobService.class));
            jobBuilder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(
                    SilentConfigAnalyzer.getInstance().getPeriodMillis(SilentUpdateUtil2.getPriorityLevel(jobType))));
        } else {
            jobBuilder = new JobInfo.Builder(jobType, new ComponentName(context, ChargeJobService.class));
            jobBuilder.setRequiresCharging(true);
        }
        return Optional.of(jobBuilder.build());
    }

    /**
     * The retry-count preference is reset to 0 every time this job is built, before the config
     * lookup, so both the configured path and the default path start from a cleared count.
     */
    private Optional<JobInfo> buildLowPriorityJob(Context context, int jobType) {
        // 重置低优先级更新重试次数
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(),
                "LOW_CHARGE_DELAY_RETRY_COUNT", 0);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(jobType,
                new ComponentName(context, LowPriorityUpdateService.class));
        Optional<JobServiceConfig2> config = SilentConfigAnalyzer.getInstance().findConfig("low");
        if (!config.isPresent()) {
            return applyLowPriorityDefaults(jobBuilder);
        }
        // 设置更新任务触发的配置要
        jobBuilder.setRequiresCharging(config.get().isCharging());
        final long MILLISECONDS_5_MINS = 300000;
        // The charging delay is in minutes: a value of 10 becomes 10 × 60 × 1000 = 600,000 ms
        // before getRandomDelay. Any negative value falls back to 300,000 ms, while 0 stays 0.
        jobBuilder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(config.get().getChargingDelay() < 0
                ? MILLISECONDS_5_MINS
                : config.get().getChargingDelay() * 60 * 1000L));
        jobBuilder.setRequiredNetworkType(
                SilentConfigAnalyzer.getInstance().resolveNetworkType("low", config.get().getNetworkType()));
        jobBuilder.setRequiresStorageNotLow(config.get().isStorageNotLow());
        return Optional.of(jobBuilder.build());
    }

    /**
     * Cancels a second job id paired with each priority job: 18→115, 19→116, 21→118 and 22→117.
     * Job 23 and any other id have no pair.
     */
    private void cancelJobById(int jobType, JobScheduler js) {
        switch (jobType) {
            case 18:
                js.cancel(115);
                break;
            case 19:
                js.cancel(116);
                break;
            case 21:
                js.cancel(118);
                break;
            case 22:
                js.cancel(117);
                break;
            default:
                // 无需处理
                break;
        }
    }

    /**
     * Legacy ids are cancelled only when present in the snapshot taken by onSilentUpdate; a null
     * list or scheduler does nothing.
     */
    private void cancelLegacyJobs(List<Integer> allPendingJobIds, JobScheduler js) {
        if (allPendingJobIds == null || js == null) {
            return;
        }
        if (allPendingJobIds.contains(15)) {
            HiAILog.i(TAG, "found old job 15, we need to cancel it");
            js.cancel(15);
        }
        if (allPendingJobIds.contains(16)) {
            HiAILog.i(TAG, "found old job 16, we need to cancel it");
            js.cancel(16);
        }
        if (allPendingJobIds.contains(17)) {
            HiAILog.i(TAG, "found old job 17, we need to cancel it");
            js.cancel(17);
        }
    }

    private void scheduleIfNeeded(List<Integer> allPendingJobIds,
                                  boolean containsIncidental,
                                  boolean containsModel,
                                  Context context, JobScheduler js, Integer jobId) {
        // 直接跳过已注册的Job
        if (allPendingJobIds.contains(jobId)) {
            HiAILog.i(TAG, "no need to schedule job " + jobId + " again");
            return;
        }

        // When the updater has no plugins for this priority, ids 21, 22, 18 and 19 stop here. Id
        // 23 still proceeds if Incidental or model entries exist. Example: id 23 with an empty low
        // list but model entries present is scheduled.
        String priority = JOB_PRIORITY_MAP.get(jobId);
        if (!PluginSilentUpdater.getInstance().containsPriority(priority)) {
            if (jobId != 23) {
                HiAILog.i(TAG, JOB_PRIORITY_MAP.get(jobId) + " priority plugin list is empty. Stop schedule.");
                return;
            }
            if (!containsIncidental && !containsModel) {
                HiAILog.i(TAG, JOB_PRIORITY_MAP.get(jobId) + " priority plugin list is empty. Stop schedule.");
                return;
            }
            HiAILog.d(TAG, JOB_PRIORITY_MAP.get(jobId) + " priority model hasQuerySubScribedResId");
        }

        // 安排任务
        if (!scheduleJob(context, jobId, js, priority)) {
            HiAILog.e(TAG, "schedule job " + jobId + " failed");
        }
    }

    /**
     * Runs from the config listener for the changed job id. It cancels that id and its paired id,
     * then schedules it again without checking the plugin lists, so a job that was not pending
     * before still gets registered.
     */
    private void onJobConfigChanged(JobScheduler js, Context context, int jobId) {
        HiAILog.i(TAG, "job " + jobId + " config changed");
        js.cancel(jobId);
        cancelJobById(jobId, js);
        // 设置更新任务
        if (!scheduleJob(context, jobId, js, JOB_PRIORITY_MAP.get(jobId))) {
            HiAILog.e(TAG, "schedule job " + jobId + " failed");
        }
    }

    /**
     * Any result other than RESULT_FAILURE counts as success; an empty build also returns false.
     */
    private boolean scheduleJob(Context context, Integer jobId, JobScheduler js, String priority) {
        Optional<JobInfo> optJobInfo = buildJobInfo(context, jobId, priority);
        // 构造Job info失败，则返回
        if (!optJobInfo.isPresent()) {
            HiAILog.e(TAG, "build job info failed,jobId=" + jobId);
            return false;
        }

        int result = js.schedule(optJobInfo.get());
        HiAILog.i(TAG, "Finish scheduling job service, jobId:" + jobId
                + " result:" + result);
        return result != JobScheduler.RESULT_FAILURE;
    }

    /**
     * Fallback used when no low-priority config exists: requires charging, an unmetered network
     * and storage not low, with a minimum latency from getRandomDelay on a 300,000 ms base.
     */
    private Optional<JobInfo> applyLowPriorityDefaults(JobInfo.Builder jobBuilder) {
        jobBuilder.setRequiresCharging(true);
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        final long MILLISECONDS_5_MINS = 300000;
        jobBuilder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(MILLISECONDS_5_MINS));
        jobBuilder.setRequiresStorageNotLow(true);
        return Optional.of(jobBuilder.build());
    }

    @Override
    protected void onSilentUpdate() {
        Log.d(TAG, "handleStartMessage: SilentUpdateJobHandler called.");
        Context context = AppContextHolder.getAppContext();
        // With no pending messages, nothing is scheduled and the config listener is not
        // registered.
        if (!PluginSilentUpdater.getInstance().hasOucMessages()) {
            HiAILog.i(TAG, "nothing needed update");
            return;
        }

        Object jobSchedule = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!(jobSchedule instanceof JobScheduler)) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return;
        }

        JobScheduler js = (JobScheduler) jobSchedule;
        // Taken once before the cancellations; all later checks, including skipping already
        // pending ids, use this snapshot.
        List<Integer> allPendingJobIds = js.getAllPendingJobs()
                .stream()
                .map(JobInfo::getId)
                .collect(Collectors.toList());

        // 取消旧版本的pluginJob
        cancelLegacyJobs(allPendingJobIds, js);

        final boolean containsIncidental = PluginSilentUpdater.getInstance().containsPriority("Incidental");
        final boolean containsModel = PluginSilentUpdater.getInstance().containsPriority("model");

        JOB_IDS.forEach(jobId -> scheduleIfNeeded(allPendingJobIds, containsIncidental, containsModel, context, js, jobId));

        // 注册job配置更新监听器
        SilentConfigManager.getInstance()
                .registerDownloadConfigListener(job -> onJobConfigChanged(js, context, job));
    }
}
