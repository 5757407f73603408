/*
 * Stand-in for the HiAnalytics SDK process manager.
 */
package com.huawei.hianalytics.process;

public class HiAnalyticsManager {
    private static String customPkgName;

    public static void setCustomPkgName(String pkgName) {
        customPkgName = pkgName;
    }
}
