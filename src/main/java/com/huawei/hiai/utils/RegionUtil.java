/*
 * Always reports the region as available and the region as "china".
 */
package com.huawei.hiai.utils;

public class RegionUtil {
    private static final String REGION_CHINA = "china";

    public static boolean isAvailable(){
        return true;
    }

    public static String getRegion() {
        return REGION_CHINA;
    }
}
