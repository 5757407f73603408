/*
 * Makes sure the jobs listed in JOB_ID_LIST are pending in the platform JobScheduler when the
 * start message is handled. handleStartMessage takes a snapshot of the pending job ids and
 * schedules each listed id missing from it, using a JobInfo that ConfigManager fills in for
 * CyclicJobService. It then registers a config listener that cancels and reschedules any job id it
 * receives, calls g.d, and finally calls stopUpdate on CyclicJobManager. Each successful schedule
 * passes the current time to i0.v.
 */
package com.huawei.ids.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.p;
import com.huawei.hiai.utils.i0;
import com.huawei.hiai.utils.q;
import com.huawei.ids.config.ConfigManager;

import galnorix.hiaia.galnorix.hiaie.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Cyclic job handler.
 *
 */
public class CyclicJobHandler extends p {
    private static final String TAG = "CyclicJobHandler";
    /**
     * The order here is the order in which missing jobs are scheduled.
     */
    private static final List<Integer> JOB_ID_LIST = new ArrayList<Integer>() {
        {
            add(JobIdConstants.RES_QUERY_JOB_ID);
            add(JobIdConstants.KV_SYNC_JOB_ID);
            add(JobIdConstants.KV_SYNC_DEADLINE_JOB_ID);
        }
    };
    /**
     * Passed with the current time to i0.v after every successful schedule of any job id, not just
     * one job.
     */
    public static final String LAST_PUBLIC_RESOURCE_SCHEDULE_TIME =
        "last_schedule_public_resource_silent_update_job_time";

    public CyclicJobHandler(Looper looper) {
        super(looper);
    }

    /**
     * jobIdList is the snapshot taken before the loop and is not updated here.
     */
    private void scheduleJobIfAbsent(
        List<Integer> jobIdList, Context context, JobScheduler scheduler, Integer jobId) {
        if (jobIdList.contains(jobId)) {
            HiAILog.i(TAG, "no need to schedule job " + jobId + " again");
            return;
        }
        if (!scheduleJob(jobId, context, scheduler)) {
            HiAILog.w(TAG, "schedule job " + jobId + " failed");
        }
    }

    private Optional<JobInfo> buildJobInfo(Context context, int jobId) {
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, CyclicJobService.class));
        // A false result means ConfigManager did not set up the builder, so no JobInfo is built.
        boolean isBuildDone = ConfigManager.getInstance().setJobInfoByConfig(context, jobId, builder);
        if (!isBuildDone) {
            return Optional.empty();
        }
        return Optional.of(builder.build());
    }

    private void rescheduleJob(JobScheduler scheduler, Context context, int jobId) {
        HiAILog.i(TAG, "job " + jobId + " config changed");
        // The old job is cancelled before the new one is built; if building or scheduling then
        // fails, the id stays unscheduled and only a warning is logged.
        scheduler.cancel(jobId);
        if (!scheduleJob(jobId, context, scheduler)) {
            HiAILog.w(TAG, "schedule job " + jobId + " failed");
        }
    }

    private boolean scheduleJob(int jobId, Context context, JobScheduler scheduler) {
        Optional<JobInfo> jobInfo = buildJobInfo(context, jobId);
        if (!jobInfo.isPresent()) {
            HiAILog.e(TAG, "build job info failed");
            return false;
        }
        int result = scheduler.schedule(jobInfo.get());
        HiAILog.i(TAG, String.format(Locale.ENGLISH, "Finish the scheduler of job service, jobId:%d, result:%d",
                jobId, result));
        // Zero is JobScheduler.RESULT_FAILURE; the time is passed on only after a successful
        // schedule.
        if (result == 0) {
            return false;
        }
        i0.v(context, LAST_PUBLIC_RESOURCE_SCHEDULE_TIME, System.currentTimeMillis());
        return true;
    }

    @Override
    protected void handleStartMessage() {
        HiAILog.i(TAG, "CyclicJobHandler handleStartMessage called");
        Context context = q.a();
        if (context == null) {
            HiAILog.e(TAG, "CyclicJobHandler context is null");
            return;
        }
        Object jobSchedulerObj = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The instanceof test also rejects a null service.
        if (!(jobSchedulerObj instanceof JobScheduler)) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return;
        }
        JobScheduler scheduler = (JobScheduler) jobSchedulerObj;
        List<Integer> jobIdList = scheduler.getAllPendingJobs().stream()
            .map(JobInfo::getId)
            .collect(Collectors.toList());
        JOB_ID_LIST.forEach(jobId ->
            scheduleJobIfAbsent(jobIdList, context, scheduler, jobId));

        ConfigManager.getInstance().registerCyclicConfigListener(jobId -> rescheduleJob(scheduler, context, jobId));
        g.d(context);
        // Reached only when both context and scheduler were obtained; an early return skips the
        // listener, g.d and this call.
        CyclicJobManager.getInstance().stopUpdate();
    }
}
