/*
 * Stand-in for the device framework's ApplicationInfoEx: the version and flags of each installed
 * split (plugin), in the order of ApplicationInfo.splitNames. The stock framework keeps no split
 * versions, so they are kept here per split name; a split with no record is reported as an
 * installed feature split (flags 0x40000000 | 0x80000000) of version 1.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoEx {
    private static final java.util.Map<String, Integer> SPLIT_VERSIONS = new java.util.concurrent.ConcurrentHashMap<>();

    public static int[] getSplitVersionCodes(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] versions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            versions[i] = SPLIT_VERSIONS.getOrDefault(names[i], 1);
        }
        return versions;
    }

    public static int[] getHwSplitFlags(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] flags = new int[names.length];
        java.util.Arrays.fill(flags, 0x40000000 | 0x80000000);
        return flags;
    }

    /**
     * Records the version of an installed split, as the package installer does.
     */
    public static void setSplitVersionCode(String splitName, int versionCode) {
        SPLIT_VERSIONS.put(splitName, versionCode);
    }
}
