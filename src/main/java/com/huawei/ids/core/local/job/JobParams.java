package com.huawei.ids.core.local.job;

/**
 *  Job's parameters.
 */
public interface JobParams {
    /**
     * Job ID.
     *
     * @return job ID.
     */
    int getJobId();
}
