package com.huawei.ids.core.local.job;

import com.huawei.ids.core.local.common.IComponent;

/**
 *  Specification of how the job should be run.
 */
public interface JobRequirements {
    /**
     *This job requires network connectivity.
     */
    int NETWORK_TYPE_ANY = 1;

    /**
     * This job requires no network connectivity.
     */
    int NETWORK_TYPE_NONE = 0;

    /**
     * Application-provided ID for this job.
     *
     * @return job ID.
     */
    int getId();

    /**
     * Builder class for constructing {@link JobRequirements} objects.
     */
    abstract class Builder {
        /**
         * Builds {@link JobRequirements} object.
         *
         * @return JobRequirements object
         */
        public abstract JobRequirements build();

        /**
         * Create new job requirements.
         *
         * @param jodId job id.
         * @param component job service.
         * @return new job requirements builder.
         */
        public abstract Builder createNew(int jodId, IComponent component);

        /**
         * Set the minimum amount of time to delay execution of this job after the job can be executed.
         *
         * @param minLatencyMillis the minimum latency.
         * @return builder
         */
        public abstract Builder setMinimumLatency(long minLatencyMillis);

        /**
         * Set deadline which is the maximum scheduling latency.
         *
         * @param maxExecutionDelayMillis the maximum latency.
         * @return builder
         */
        public abstract JobRequirements.Builder setOverrideDeadline(long maxExecutionDelayMillis);

        /**
         * Specify that this job should recur with the provided interval.
         *
         * @param intervalMillis the interval.
         * @return builder
         */
        public abstract JobRequirements.Builder setPeriodic(long intervalMillis);

        /**
         * Sets which network type this job requires.
         *
         * @param networkType the network state.
         * @return builder
         */
        public abstract JobRequirements.Builder setRequiredNetworkType(int networkType);

        /**
         * Specify that to run this job, the device's battery level must not be low.
         *
         * @param batteryNotLow whether require battery not low.
         * @return builder
         */
        public abstract JobRequirements.Builder setRequiresBatteryNotLow(boolean batteryNotLow);

        /**
         * Specify that to run this job, the device must be charging.
         *
         * @param requiresCharging whether require charging.
         * @return builder
         */
        public abstract JobRequirements.Builder setRequiresCharging(boolean requiresCharging);

        /**
         * Specify that to run this job, the device should be in an idle state.
         *
         * @param requiresDeviceIdle whether require device idle.
         * @return builder
         */
        public abstract JobRequirements.Builder setRequiresDeviceIdle(boolean requiresDeviceIdle);

        /**
         * Specify that to run this job, the device's available storage must not be low.
         *
         * @param storageNotLow whether require storage not low.
         * @return builder
         */
        public abstract JobRequirements.Builder setRequiresStorageNotLow(boolean storageNotLow);
    }
}
