package com.huawei.hianalytics.util;

import android.content.Context;

/**
 * Stand-in for the HiAnalytics SDK tools.
 */
public class HiAnalyticTools {
    public static void enableLog(Context context) {
    }
}
