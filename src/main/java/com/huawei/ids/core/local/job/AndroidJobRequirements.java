/*
 * Backs JobRequirements with an Android JobInfo, whose id getId reports. The nested Builder
 * forwards each constraint setter straight to a JobInfo.Builder and returns itself for chaining.
 * build turns the accumulated builder into a JobInfo wrapped in a new AndroidJobRequirements. When
 * starting a fresh job, createNew must come first, and it needs an AndroidComponent to name the
 * service that will run the job.
 */
package com.huawei.ids.core.local.job;

import android.app.job.JobInfo;

import com.huawei.ids.core.local.common.AndroidComponent;
import com.huawei.ids.core.local.common.IComponent;
import com.huawei.intelligence.utils.exception.Assert;

/**
 * Android job requirements implement.
 */
public class AndroidJobRequirements implements JobRequirements {
    private JobInfo jobInfo;

    /**
     * Constructor.
     *
     * @param jobInfo jobInfo.
     */
    public AndroidJobRequirements(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    @Override
    public int getId() {
        return jobInfo.getId();
    }

    /**
     * Gives AndroidScheduler the platform JobInfo that it submits to JobScheduler.
     */
    public JobInfo getJobInfo() {
        return jobInfo;
    }

    /**
     * Builder for {@link JobRequirements}.
     */
    public static class Builder extends JobRequirements.Builder {
        private JobInfo.Builder jobInfoBuilder;

        /**
         * Constructor.
         *
         * @param jobInfoBuilder jobInfoBuilder to build JobRequirements.
         */
        public Builder(JobInfo.Builder jobInfoBuilder) {
            this.jobInfoBuilder = jobInfoBuilder;
        }

        @Override
        public JobRequirements build() {
            return new AndroidJobRequirements(jobInfoBuilder.build());
        }

        @Override
        public JobRequirements.Builder createNew(int jodId, IComponent component) {
            // The job's target service comes from AndroidComponent.getComponentName, so any other
            // IComponent implementation fails this assertion.
            Assert.isTrue(component instanceof AndroidComponent, "should be android component");

            // The new JobInfo.Builder is stored in this builder and also given to the returned
            // one, so setters called afterwards on either builder change the same underlying
            // JobInfo.Builder.
            jobInfoBuilder = new JobInfo.Builder(jodId,
                    ((AndroidComponent) component).getComponentName());
            return new AndroidJobRequirements.Builder(jobInfoBuilder);
        }

        @Override
        public JobRequirements.Builder
                setMinimumLatency(long minLatencyMillis) {
            jobInfoBuilder.setMinimumLatency(minLatencyMillis);
            return this;
        }

        @Override
        public JobRequirements.Builder
                setOverrideDeadline(long maxExecutionDelayMillis) {
            jobInfoBuilder.setOverrideDeadline(maxExecutionDelayMillis);
            return this;
        }

        @Override
        public JobRequirements.Builder
                setPeriodic(long intervalMillis) {
            jobInfoBuilder.setPeriodic(intervalMillis);
            return this;
        }

        @Override
        public JobRequirements.Builder
                setRequiredNetworkType(int networkType) {
            // The int is passed unchanged, so JobRequirements.NETWORK_TYPE_NONE (0) and
            // NETWORK_TYPE_ANY (1) are read by JobInfo as its own codes, which have the same
            // values.
            jobInfoBuilder.setRequiredNetworkType(networkType);
            return this;
        }

        @Override
        public JobRequirements.Builder
                setRequiresBatteryNotLow(boolean batteryNotLow) {
            jobInfoBuilder.setRequiresBatteryNotLow(batteryNotLow);
            return this;
        }

        @Override
        public JobRequirements.Builder setRequiresCharging(boolean requiresCharging) {
            jobInfoBuilder.setRequiresCharging(requiresCharging);
            return this;
        }

        @Override
        public JobRequirements.Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            jobInfoBuilder.setRequiresDeviceIdle(requiresDeviceIdle);
            return this;
        }

        @Override
        public JobRequirements.Builder setRequiresStorageNotLow(boolean storageNotLow) {
            jobInfoBuilder.setRequiresStorageNotLow(storageNotLow);
            return this;
        }
    }
}
