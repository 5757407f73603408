/*
 * Job service whose getJob returns a CyclicJob; the no-argument constructor builds one with this
 * service as its finish callback, while the other constructor replaces it with the job passed in.
 */
package com.huawei.ids.core.resource.cyclicjobs;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.resource.AndroidJobService;

/**
 * 周期性任务服务类
 *
 */
public class CyclicJobService extends AndroidJobService implements JobFinishMethod {
    private CyclicJob job = new CyclicJob(this);

    public CyclicJobService(CyclicJob job) {
        this.job = job;
    }

    public CyclicJobService() {
    }

    @Override
    protected Job getJob() {
        return job;
    }
}
