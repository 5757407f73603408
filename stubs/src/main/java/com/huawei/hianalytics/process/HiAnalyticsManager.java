package com.huawei.hianalytics.process;

/**
 * Stand-in for the HiAnalytics SDK process manager.
 */
public class HiAnalyticsManager {
    private static String customPkgName;

    public static void setCustomPkgName(String pkgName) {
        customPkgName = pkgName;
    }
}
