package com.huawei.hiai.utils;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;

public final class MultiTaskUtil {
    private static final String TAG = "MultiTaskUtil";

    /**
     * get process priority for multitasking
     *
     * @param context Application context
     * @param pkgName package name
     * @return multitasking priority
     */
    public static int getProcessPriority(Context context, String pkgName) {
        HiAILog.i(TAG, "not support for getProcessPriority");
        return 0;
    }

}
