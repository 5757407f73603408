/*
 * Base for periodic job tasks whose subclasses implement startTask with the CyclicJobService and
 * its JobParameters. A subclass can gate its work on checkJobRequirements and pass the work to
 * runJobWithRandomDelay. That method queues the work on one scheduler thread shared by all
 * instances, either at once or after a random delay taken from the current config. A volatile
 * jobStatus holds a job number while work runs and NO_RUNNING_JOBS otherwise; setJobStatus writes
 * it and getJobStatus reads it.
 */
package com.huawei.ids.jobservice;

import android.app.job.JobParameters;

import com.huawei.hiai.hiaid.hiaic.a;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.hiaic.hiaid.u;
import com.huawei.hiai.utils.q;
import com.huawei.ids.config.ConfigManager;
import com.huawei.ids.config.bean.JobExecuteConfig;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Abstract cyclic task.
 *
 */
public abstract class AbsCyclicTask {
    private static final String TAG = "AbsCyclicTask";
    /**
     * Static and single-threaded, so tasks from every subclass run one at a time, in the order
     * they become due.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE =
        Executors.newSingleThreadScheduledExecutor();
    protected static final int NO_RUNNING_JOBS = 0;
    /**
     * Volatile so that a value written on the worker thread is seen by callers of getJobStatus on
     * other threads.
     */
    private volatile int jobStatus = NO_RUNNING_JOBS;

    /**
     * The checks run in a fixed order and the first failure is returned, so with both switches off
     * the result is MAIN_SWITCH_OFF.
     */
    protected JobRequirementsStatus checkJobRequirements() {
        // An empty result counts as not a TV, so the check below still applies; on a TV device
        // u.w() is never consulted.
        boolean isTvDevice = (boolean) AppUtil.isTvDeviceType(q.a()).orElse(false);
        if (!isTvDevice && !u.w()) {
            HiAILog.w(TAG, "user has not authenticated since boot, return");
            return JobRequirementsStatus.NOT_AUTHENTICATED;
        }

        if (!a.d(q.a()).a()) {
            HiAILog.w(TAG, "hiai switch closed");
            return JobRequirementsStatus.MAIN_SWITCH_OFF;
        }

        if (!a.d(q.a()).c()) {
            HiAILog.w(TAG, "auto update switch closed");
            return JobRequirementsStatus.AUTOUPDATE_SWITCH_OFF;
        }

        return JobRequirementsStatus.OK;
    }

    /**
     * Abstract start task.
     *
     * @param jobService job service
     * @param params job parameters
     * @return boolean
     */
    protected abstract boolean startTask(CyclicJobService jobService, JobParameters params);

    public int getJobStatus() {
        return jobStatus;
    }

    protected void runJobWithRandomDelay(Runnable runnable) {
        JobExecuteConfig jobConfig = ConfigManager.getInstance().getCurrentConfig().getJobExecuteConfig();
        if (jobConfig.isNeedDelay()) {
            SecureRandom secureRandom = new SecureRandom();
            // nextDouble is in [0, 1) and the product is truncated to whole seconds below the
            // maximum; with a maximum of 3600 and a draw of 0.25, the task runs after 900 seconds.
            long delayTime = (long) (secureRandom.nextDouble() * jobConfig.getMaxDelayTime());
            HiAILog.i(TAG, "delayTime:" + delayTime);
            SCHEDULED_EXECUTOR_SERVICE.schedule(runnable, delayTime, TimeUnit.SECONDS);
        } else {
            SCHEDULED_EXECUTOR_SERVICE.execute(runnable);
        }
    }

    /**
     * Set job status
     *
     * @param jobStatus job status
     * @param isFinished job is finished
     */
    public void setJobStatus(int jobStatus, boolean isFinished) {
        // A finished call ignores the passed value except in the log and resets the status to
        // NO_RUNNING_JOBS.
        if (!isFinished) {
            this.jobStatus = jobStatus;
            return;
        }
        this.jobStatus = NO_RUNNING_JOBS;
        HiAILog.i(TAG, String.format(Locale.ENGLISH, "job %d finished", jobStatus));
    }

    /**
     * job require status
     *
     */
    public enum JobRequirementsStatus {
        /**
         * ok
         */
        OK("OK"),
        /**
         * not authenticated
         */
        NOT_AUTHENTICATED("NOT_AUTHENTICATED"),
        /**
         * main switch off
         */
        MAIN_SWITCH_OFF("MAIN_SWITCH_OFF"),
        /**
         * auto update switch off
         */
        AUTOUPDATE_SWITCH_OFF("AUTOUPDATE_SWITCH_OFF");

        private String message;

        JobRequirementsStatus(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
