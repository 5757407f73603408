/*
 * Adapts ResDownloadJob to the AndroidJobService base: getJob supplies the job, and the
 * no-argument constructor keeps a job whose finish callback is this service.
 */
package com.huawei.ids.core.resource.download;

import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobFinishMethod;
import com.huawei.ids.core.resource.AndroidJobService;

/**
 * ResDownloadJobService
 *
 */
public class ResDownloadJobService extends AndroidJobService implements JobFinishMethod {
    private ResDownloadJob job = new ResDownloadJob(this);

    public ResDownloadJobService(ResDownloadJob jobParam) {
        job = jobParam;
    }

    public ResDownloadJobService() {
    }

    @Override
    protected Job getJob() {
        return job;
    }
}
