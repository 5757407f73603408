/*
 * Runs the periodic key-value full-sync job. startTask records this job id as the running job
 * through the inherited job status, then checks the device requirements. It then hands a
 * KvSyncThread to runJobWithRandomDelay, and that thread clears the status when it ends. An
 * earlier job that has not finished does not stop this one; it only switches the sync off for this
 * run.
 */
package com.huawei.ids.core.resource.cyclicjobs.kvsync;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.cyclicjobs.AbsCyclicTask;
import com.huawei.ids.core.resource.report.SyncJobReportUtil;
import com.huawei.ids.core.resource.utils.JobRequirementsCheckUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Locale;

public class KvSyncTask extends AbsCyclicTask {
    private static final String TAG = "KvSyncTask";

    private KvSyncThread kvSyncThread;

    public static KvSyncTask getInstance() {
        return KvSyncTask.SingletonHolder.INSTANCE;
    }

    @Override
    public boolean startTask(Job jobService, JobParams jobParams) {
        int jobId = jobParams.getJobId();
        Logger.info(TAG, "job %d started", jobId);

        boolean isNeedSync = true;
        // A nonzero status is read as an earlier job that has not finished. The run still goes
        // ahead, but with the sync disabled, so the thread only finishes the job.
        if (getJobStatus() != 0) {
            isNeedSync = false;
            SyncJobReportUtil.kvSyncNotExecute("periodicTask", "read", "hasRunningJob");
            Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "last job %d not finished!", getJobStatus()));
        }
        // The status now holds this job id, so every path from here on must release it.
        setJobStatus(jobId, false);
        JobRequirementsCheckUtil.Status needRun = JobRequirementsCheckUtil.checkJobRequirements();
        if (needRun != JobRequirementsCheckUtil.Status.OK) {
            // Releases the status taken just above, because no thread will be started to do it.
            setJobStatus(jobId, true);
            SyncJobReportUtil.kvSyncNotExecute("periodicTask", "read", needRun.getMessage());
            return false;
        }

        kvSyncThread = new KvSyncThread(jobService, jobParams, isNeedSync);
        runJobWithRandomDelay(kvSyncThread);
        return true;
    }

    private static class SingletonHolder {
        private static final KvSyncTask INSTANCE = new KvSyncTask();
    }
}
