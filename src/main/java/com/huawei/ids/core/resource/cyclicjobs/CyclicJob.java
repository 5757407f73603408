/*
 * Job entry point that routes a start request by job id: ids 6 and 7 go to the key-value sync
 * task, id 3 goes to the resource query task, and any other id returns false. It keeps the finish
 * callback it was built with, so the tasks it passes itself to can reach that callback through
 * getMethod.
 */
package com.huawei.ids.core.resource.cyclicjobs;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.cyclicjobs.kvsync.KvSyncTask;
import com.huawei.ids.core.resource.cyclicjobs.query.ResQueryTask;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 周期性任务，根据不同的jobid，执行不同的任务
 *
 */
public class CyclicJob implements Job {
    private static final String TAG = "CyclicJob";

    private JobFinishMethod method;

    public CyclicJob(JobFinishMethod method) {
        this.method = method;
    }

    /**
     * 获取任务执行完成后的回调方法
     *
     * @return 任务执行完成后的回调方法
     */
    public JobFinishMethod getMethod() {
        return method;
    }

    @Override
    public boolean onStartJob(JobParams params) {
        int jobId = params.getJobId();
        Logger.info(TAG, "onStartJob, id:%d", jobId);
        switch (jobId) {
            case 6:
            case 7:
                return KvSyncTask.getInstance().startTask(this, params);
            case 3:
                return ResQueryTask.getInstance().startTask(this, params);
            default:
                return false;
        }
    }

    @Override
    public boolean onStopJob(JobParams params) {
        // Returns false for every stop request and does nothing else.
        return false;
    }
}
