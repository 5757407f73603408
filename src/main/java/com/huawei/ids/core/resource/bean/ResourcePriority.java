package com.huawei.ids.core.resource.bean;

/**
 * Resource priority
 */
public enum ResourcePriority {
    /**
     * Each level has its own job id (10, 11, 12). The string "low" is the default that
     * ResourceMapper stores for a blank priority.
     */
    HIGH("high", 10),

    MEDIUM("medium", 11),

    LOW("low", 12);

    ResourcePriority(String priority, int jobId) {
        this.priority = priority;
        this.jobId = jobId;
    }

    private String priority;

    private int jobId;

    /**
     * Get job id.
     *
     * @return Job id
     */
    public int getJobId() {
        return jobId;
    }

    /**
     * Get priority.
     *
     * @return Priority
     */
    public String getPriority() {
        return priority;
    }
}
