/*
 * Adapts Android's JobParameters to the JobParams interface. getJobId reads the id from the
 * wrapped object, and getParameters returns that same object to code that needs the platform type.
 */
package com.huawei.ids.core.local.job;

import android.app.job.JobParameters;

/**
 * Android job parameters implement.
 */
public class AndroidJobParams implements JobParams {
    private JobParameters parameters;

    /**
     * Constructor.
     *
     * @param parameters job parameters.
     */
    public AndroidJobParams(JobParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public int getJobId() {
        return parameters.getJobId();
    }

    public JobParameters getParameters() {
        return parameters;
    }
}
