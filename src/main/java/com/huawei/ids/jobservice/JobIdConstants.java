package com.huawei.ids.jobservice;

/**
 *  job id
 *
 */
public class JobIdConstants {
    /**
     * Job id of query resource
     */
    public static final int RES_QUERY_JOB_ID = 3;

    /**
     * Job id of kv sync
     */
    public static final int KV_SYNC_JOB_ID = 6;

    /**
     * Job id of kv sync deadline
     */
    public static final int KV_SYNC_DEADLINE_JOB_ID = 7;

    /**
     * Job id of high priority download request
     */
    public static final int HIGH_PRIORITY_DOWNLOAD_JOB_ID = 10;

    /**
     * Job id of medium priority download request
     */
    public static final int MEDIUM_PRIORITY_DOWNLOAD_JOB_ID = 11;

    /**
     * Job id of low priority download request
     */
    public static final int LOW_PRIORITY_DOWNLOAD_JOB_ID = 12;
}
