/*
 * Carries out one key-value sync job on its own thread. run checks the requirements again, then
 * may call fullSync with the job id, and always ends through jobFinish. jobFinish tells the
 * scheduling CyclicJob that the job is done, passing false, and clears the job status held by the
 * KvSyncTask singleton. Each path through run calls it once. Without that call the next startTask
 * would still see a running job.
 */
package com.huawei.ids.core.resource.cyclicjobs.kvsync;

import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.sync.KvSyncHelper;
import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJob;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobRegister;
import com.huawei.ids.core.resource.utils.JobRequirementsCheckUtil;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

public class KvSyncThread extends Thread {
    private static final String TAG = "KvSyncThread";
    private Job jobService;
    private JobParams jobParams;
    /**
     * The helper is taken from the current component container when the thread object is built,
     * not when it runs.
     */
    private KvSyncHelper kvSyncHelper = Container.getCurrent().getComponent(KvSyncHelper.class);
    private boolean isNeedSync;

    public KvSyncThread(Job jobService, JobParams jobParams, boolean isNeedSync) {
        super.setName(TAG); // 配置线程名为TAG
        this.jobService = jobService;
        this.jobParams = jobParams;
        this.isNeedSync = isNeedSync;
    }

    private void jobFinish() {
        Logger.info(TAG, "job finish");
        // The cast on the next line depends on this check.
        Assert.isTrue(jobService instanceof CyclicJob, "should be cyclic job");
        ((CyclicJob) jobService).getMethod().jobFinished(jobParams, false);
        // Resets the shared status so the next trigger does not find a job still marked as
        // running.
        KvSyncTask.getInstance().setJobStatus(jobParams.getJobId(), true);
    }

    @Override
    public void run() {
        Logger.info(TAG, "run");
        // The thread runs after startTask made its own check, so conditions may have changed in
        // between.
        if (JobRequirementsCheckUtil.checkJobRequirements() != JobRequirementsCheckUtil.Status.OK) {
            jobFinish();
            return;
        }
        if (isNeedSync) {
            CommonResponseData response;
            try {
                response = kvSyncHelper.fullSync(jobParams.getJobId());
            } catch (IdsException exception) {
                // A failed sync becomes a response holding the exception's status code, so it is
                // logged the same way as a normal result.
                response = new CommonResponseData(exception.getStatusCode());
            }
            if (response != null) {
                Logger.info(TAG, "sync statusCode:%s", response.getStatusCode());
            }
        }

        jobFinish();

        // Only for job id 7, and only after the job has finished, a CyclicJobRegister is queued on
        // the default thread pool.
        if (jobParams.getJobId() == 7) {
            ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(new CyclicJobRegister());
        }
    }
}
