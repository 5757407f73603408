/*
 * Six distinct integer job ids held as public constants, with no other logic.
 */
package com.huawei.ids.core.resource.utils;

public class JobIdConstants {
    public static final int RES_QUERY_JOB_ID = 3;
    public static final int KV_SYNC_JOB_ID = 6;
    public static final int KV_SYNC_DEADLINE_JOB_ID = 7;
    /**
     * Download ids run consecutively from 10 to 12, one per priority level.
     */
    public static final int HIGH_PRIORITY_DOWNLOAD_JOB_ID = 10;
    public static final int MEDIUM_PRIORITY_DOWNLOAD_JOB_ID = 11;
    public static final int LOW_PRIORITY_DOWNLOAD_JOB_ID = 12;
}
