/*
 * Job service that gives the scheduler a ResPackagePushUpdateJob; the default constructor wires
 * the service itself in as that job's finish callback.
 */
package com.huawei.ids.core.resource.push;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.resource.AndroidJobService;

/**
 * 设置Job信息
 *
 */
public class ResPackagePushUpdateJobService extends AndroidJobService implements JobFinishMethod {
    private ResPackagePushUpdateJob job;

    public ResPackagePushUpdateJobService() {
        job = new ResPackagePushUpdateJob(this);
    }

    /**
     * A job passed in keeps the finish callback it was built with; this service is not attached to
     * it.
     */
    public ResPackagePushUpdateJobService(ResPackagePushUpdateJob job) {
        this.job = job;
    }

    @Override
    protected Job getJob() {
        return this.job;
    }
}
