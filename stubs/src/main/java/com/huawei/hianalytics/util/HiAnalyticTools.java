/*
 * Stand-in for the HiAnalytics SDK tools.
 */
package com.huawei.hianalytics.util;

import android.content.Context;

public class HiAnalyticTools {
    public static void enableLog(Context context) {
    }
}
