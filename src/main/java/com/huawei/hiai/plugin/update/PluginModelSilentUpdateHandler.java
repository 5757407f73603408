/*
 * Schedules the recurring model-update job. When the handler's update step runs, it first applies
 * a daily query quota on car devices. It then registers JobScheduler job 1 for
 * PluginModelSilentUpdateJobService, using a period drawn once per handler in the constructor. If
 * job 1 is already pending with an any-network requirement, it is left alone; otherwise it is
 * scheduled or replaced. Every path except a missing scheduler service ends by calling stopUpdate
 * on the manager singleton, so the handler makes one scheduling pass per start and leaves
 * repetition to the system.
 */
package com.huawei.hiai.plugin.update;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.AbsSilentUpdateHandler;
import com.huawei.hiai.plugin.silentupdate.jobservice.PluginModelSilentUpdateJobService;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.security.SecureRandom;
import java.util.stream.Collectors;

/**
 * model下载更新轮询次数Handler
 *
 */
public class PluginModelSilentUpdateHandler extends AbsSilentUpdateHandler {
    private static final String TAG = PluginModelSilentUpdateHandler.class.getSimpleName();

    /**
     * Job period in milliseconds, fixed for the lifetime of this handler and reused unchanged each
     * time onSilentUpdate builds the JobInfo.
     */
    private final long periodMillis;

    /**
     * 构造函数
     * @param looper Looper
     */
    PluginModelSilentUpdateHandler(Looper looper) {
        super(looper);
        // Example: a nextDouble() of 0.25 gives 11 × 3,600,000 + 0.25 × 7,200,000 = 39,600,000 +
        // 1,800,000 = 41,400,000 ms, which is 11.5 hours. The full range runs from 39,600,000 up
        // to just under 46,800,000 ms.
        SecureRandom random = new SecureRandom();
        final double HOURS_BASE = 11.0d;
        final double ONE_HOUR_MILLIS = 3600000.0d;
        // 周期为11到13小时之间的随机值
        periodMillis =
                (long) (HOURS_BASE * ONE_HOUR_MILLIS + (random.nextDouble() * 2.0d * ONE_HOUR_MILLIS));
    }


    /**
     * Returns true unconditionally on non-car devices. On car devices it compares the stored query
     * count and last query date with today. A count of 2 or more on the same date denies the
     * query. A different stored date, including the empty default on first use, resets the count
     * to 0 and records today. The count is only read and reset here.
     */
    private boolean checkQueryQuota() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            return true;
        }
        String lastDate = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(),
                "SP_CAR_PLUGIN_MARS_QUERY_LASTDATE", "");
        int carQueryCount = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                "SP_CAR_PLUGIN_MARS_QUERY_COUNT", 0);
        HiAILog.i(TAG, "PluginModelSilentUpdateHandler carQueryCount="
            + carQueryCount + ",IoUtil.getCurrentDate()=" + SilentUpdateUtil2.getCurrentDate() + ",lastDate=" + lastDate);
        final int maxQueryCountPerDay = 2;
        // Example: a count of 2 with lastDate equal to today returns false. A count of 2 with an
        // earlier date passes, and the block below zeroes the count.
        if (carQueryCount >= maxQueryCountPerDay && SilentUpdateUtil2.getCurrentDate().equals(lastDate)) {
            HiAILog.e(TAG, "car mars query count overload in one day");
            return false;
        }
        String currentDate = SilentUpdateUtil2.getCurrentDate();
        if (!SilentUpdateUtil2.getCurrentDate().equals(lastDate)) {
            PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(),
                    "SP_CAR_PLUGIN_MARS_QUERY_COUNT", 0);
            PreferencesUtil.storePrefString(AppContextHolder.getAppContext(),
                    "SP_CAR_PLUGIN_MARS_QUERY_LASTDATE", currentDate);
        }
        return true;
    }

    @Override
    protected void onSilentUpdate() {
        HiAILog.i(TAG, "PluginModelSilentUpdateHandler handleStartMessage called");
        // A denied quota stops the manager without touching any job, so an already registered job
        // 1 stays registered.
        if (!checkQueryQuota()) {
            PluginModelSilentUpdateManager.getInstance().stopUpdate();
            return;
        }
        Context context = AppContextHolder.getAppContext();
        ComponentName component = new ComponentName(context, PluginModelSilentUpdateJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(1, component);
        // Car devices get no network constraint, so their JobInfo keeps the default
        // NETWORK_TYPE_NONE.
        if (!SilentUpdateUtil2.isCarDevice()) {
            jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        jobBuilder.setPeriodic(periodMillis);
        JobInfo jobInfo = jobBuilder.build();
        HiAILog.i(TAG, "schedule job update periodic" + periodMillis);
        Object jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!(jobScheduler instanceof JobScheduler)) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return;
        }

        JobScheduler js = (JobScheduler) jobScheduler;
        // Job id 1 is looked up among this app's pending jobs, and the same id is then passed to
        // getPendingJob, cancel and schedule.
        if (js.getAllPendingJobs()
                .stream()
                .map(JobInfo::getId)
                .collect(Collectors.toList())
                .contains(1)) {
            JobInfo oldPeriodicJobInfo = js.getPendingJob(1);
            // A null pending job is treated as NETWORK_TYPE_ANY, which skips rescheduling. Only
            // the network type is compared, so an existing any-network job keeps its old period
            // even though periodMillis differs per handler. On a car device the pending job has
            // NETWORK_TYPE_NONE, so it is cancelled and rescheduled on each pass.
            int oldNetworkType = oldPeriodicJobInfo != null ? oldPeriodicJobInfo.getNetworkType() : JobInfo.NETWORK_TYPE_ANY;
            if (oldNetworkType != JobInfo.NETWORK_TYPE_ANY) {
                js.cancel(1);
                int result = js.schedule(jobInfo);
                HiAILog.d(TAG,
                        "Cancel job 1 and reschedule. result:"
                                + result);
            } else {
                HiAILog.d(TAG, "No need to schedule job 1 again.");
            }
        } else {
            int result = js.schedule(jobInfo);
            HiAILog.i(TAG, "finish the scheduler of job service, result:"
                    + result);
        }
        // Reached after both scheduling branches; repetition is then left to the JobScheduler
        // period.
        PluginModelSilentUpdateManager.getInstance().stopUpdate();
    }
}
