/*
 * Gives an overseas initialization entry point that only logs a message and does nothing with the
 * given context.
 */
package com.huawei.hiai.utils;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 用于应用暂无初始化需求的海外初始化
 */
public abstract class OverseasInitUtil {
    private static final String TAG = "p0";

    /**
     * 空实现
     *
     * @param context Application
     */
    public static void initOverseas(Context context) {
        HiAILog.i(TAG, "overseas version init do nothing.");
    }
}
