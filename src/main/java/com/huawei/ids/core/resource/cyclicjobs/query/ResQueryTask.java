/*
 * Starts the periodic resource-query job, with the same steps as the key-value sync task, apart
 * from one difference. Here a previous job that is still running makes startTask refuse: it
 * reports hasRunningJob and returns false without changing the status. Otherwise it records the
 * job id, rolls that back and reports the reason if the requirements fail, and launches a
 * ResQueryThread through runJobWithRandomDelay.
 */
package com.huawei.ids.core.resource.cyclicjobs.query;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.cyclicjobs.AbsCyclicTask;
import com.huawei.ids.core.resource.report.ResReportUtil;
import com.huawei.ids.core.resource.utils.JobRequirementsCheckUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Locale;

/**
 * 资源查询jobScheduler
 */
public class ResQueryTask extends AbsCyclicTask {
    private static final String TAG = "ResQueryTask";

    private ResQueryThread queryThread;

    public static ResQueryTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean startTask(Job jobService, JobParams jobParams) {
        int jobId = jobParams.getJobId();
        Logger.info(TAG, "job %d started", jobId);

        if (getJobStatus() != 0) {
            ResReportUtil.silentUpdateNotQuery("hasRunningJob");
            Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "last job %d not finished!", getJobStatus()));
            return false;
        }

        // The job is marked as running before the requirement check, so the failure branch has to
        // release it.
        setJobStatus(jobId, false);

        JobRequirementsCheckUtil.Status needRun = JobRequirementsCheckUtil.checkJobRequirements();
        if (needRun != JobRequirementsCheckUtil.Status.OK) {
            setJobStatus(jobId, true);
            ResReportUtil.silentUpdateNotQuery(needRun.getMessage());
            return false;
        }

        queryThread = new ResQueryThread(jobService, jobParams);
        runJobWithRandomDelay(queryThread);
        return true;
    }

    private static class SingletonHolder {
        private static final ResQueryTask INSTANCE = new ResQueryTask();
    }
}
