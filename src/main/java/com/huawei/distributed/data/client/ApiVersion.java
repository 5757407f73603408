/*
 * Keeps one process-wide version code; the field is volatile, so a value set on any thread is
 * visible to all threads.
 */
package com.huawei.distributed.data.client;

/**
 * API version of the distributed data service, set by KvManagerFactory once it connects.
 */
public final class ApiVersion {
    private static volatile int versionCode;

    private ApiVersion() {
    }

    public static void setVersionCode(int code) {
        versionCode = code;
    }
}
