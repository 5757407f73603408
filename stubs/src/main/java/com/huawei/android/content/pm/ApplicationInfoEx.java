/*
 * Stand-in for the device framework's ApplicationInfoEx: the version and flags of each installed
 * split (plugin), in the order of ApplicationInfo.splitNames. The stock framework keeps no split
 * versions, so they are kept here per split name; a split with no record is reported as an
 * installed feature split (flags 0x40000000 | 0x80000000) of version 1.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationInfoEx {
    private static final Map<String, Integer> SPLIT_VERSIONS = new ConcurrentHashMap<>();

    public static int[] getSplitVersionCodes(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] versions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            versions[i] = getSplitVersionCode(names[i]);
        }
        return versions;
    }

    public static int[] getHwSplitFlags(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] flags = new int[names.length];
        // Every split gets these same flags, whatever versions were recorded through
        // setSplitVersionCode.
        Arrays.fill(flags, 0x40000000 | 0x80000000);
        return flags;
    }

    /**
     * The version a split was installed as (1 for a split with no record), which the stand-in
     * plugins answer as their own.
     */
    public static int getSplitVersionCode(String splitName) {
        return SPLIT_VERSIONS.getOrDefault(splitName, 1);
    }

    /**
     * Records the version of an installed split, as the package installer does.
     */
    public static void setSplitVersionCode(String splitName, int versionCode) {
        SPLIT_VERSIONS.put(splitName, versionCode);
    }
}
