/*
 * Stand-in for the device framework's ApplicationInfoEx: the version and flags of each installed
 * split (plugin), in the order of ApplicationInfo.splitNames. The stock framework keeps no split
 * versions, so each split is reported as an installed feature split (flags 0x40000000 | 0x80000000)
 * of version 1.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoEx {
    public static int[] getSplitVersionCodes(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] versions = new int[names.length];
        java.util.Arrays.fill(versions, 1);
        return versions;
    }

    public static int[] getHwSplitFlags(ApplicationInfo appInfo) {
        String[] names = appInfo.splitNames == null ? new String[0] : appInfo.splitNames;
        int[] flags = new int[names.length];
        java.util.Arrays.fill(flags, 0x40000000 | 0x80000000);
        return flags;
    }
}
