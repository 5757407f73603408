/*
 * Wraps PackageManager, ActivityManager and the resource configuration in static helpers. A null
 * context, a null name or an unknown package gives a neutral result ("", 0, an empty Optional,
 * null or false) instead of an exception. The version getters share getPackageInfo and the
 * meta-data getters share readMetaData, so not-found handling lives in one place each. The process
 * queries scan getRunningAppProcesses. The two screen methods have no null check and need a live
 * context.
 */
package com.huawei.hiai.pdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import java.util.List;
import java.util.Optional;

/**
 * Package, process and screen facts that the engine reads from the framework.
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    public static String getVersionName(Context context) {
        // A null context gives "" without calling the package manager; otherwise the caller's own
        // package is looked up.
        return context == null ? "" : getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        // A missing package and a null versionName both give "", because map yields an empty
        // Optional for a null result.
        return getPackageInfo(context, packageName).map(info -> info.versionName).orElse("");
    }

    public static int getVersionCode(Context context) {
        return context == null ? 0 : getVersionCode(context, context.getPackageName());
    }

    public static int getVersionCode(Context context, String packageName) {
        // An unknown package or a null context gives 0.
        return getPackageInfo(context, packageName).map(info -> info.versionCode).orElse(0);
    }

    public static String getClientAppName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The application label, a CharSequence, is returned as a String.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.w(TAG, "no such package " + packageName);
            // Unlike the version getters, an unknown package falls back to the package name
            // itself, so the caller still has a name to show.
            return packageName;
        }
    }

    public static Optional<String> getMetaData(Context context, String packageName, String key) {
        if (context == null || packageName == null) {
            return Optional.empty();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return readMetaData(info.metaData, key);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.w(TAG, "getMetaData: no such package " + packageName);
            return Optional.empty();
        }
    }

    public static Optional<String> getMetaDataFromService(Context context, String packageName, String serviceName,
        String key) {
        if (context == null || packageName == null || serviceName == null) {
            return Optional.empty();
        }
        try {
            ServiceInfo info = context.getPackageManager()
                .getServiceInfo(new ComponentName(packageName, serviceName), PackageManager.GET_META_DATA);
            return readMetaData(info.metaData, key);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.w(TAG, "getMetaDataFromService: no such service " + serviceName);
            return Optional.empty();
        }
    }

    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = context == null ? null : context.getSystemService(ActivityManager.class);
        if (am == null) {
            return null;
        }
        // Asks for at most one task, the most recent, whose topActivity is the front activity. A
        // null or empty list gives null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    public static boolean isAppForeground(Context context, String packageName) {
        ActivityManager am = context == null ? null : context.getSystemService(ActivityManager.class);
        if (am == null || packageName == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only when it is foreground and its package list names the package.
            // One process can host several packages, which is why the list is searched.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && process.pkgList != null && List.of(process.pkgList).contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getProcessName(Context context) {
        // Looks up the current process by its own pid; the uid is used only when no running
        // process matches.
        return getPkgName(context, Process.myPid(), Process.myUid());
    }

    public static String getPkgName(Context context, int pid, int uid) {
        ActivityManager am = context == null ? null : context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches on pid alone; the uid argument matters only in the fallback below.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        if (context == null) {
            return "";
        }
        // Fallback when the pid isn't listed: the package manager's name for the uid, with null
        // turned into "".
        String name = context.getPackageManager().getNameForUid(uid);
        return name == null ? "" : name;
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits. The size constants rise with screen size, so >= LARGE holds for
        // both large and xlarge layouts.
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        // Only portrait counts; landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return Optional.empty();
        }
        try {
            // Flags 0 are enough here, because only versionName and versionCode are read.
            return Optional.ofNullable(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.w(TAG, "no package info for " + packageName);
            return Optional.empty();
        }
    }

    private static Optional<String> readMetaData(Bundle metaData, String key) {
        if (metaData == null || key == null) {
            return Optional.empty();
        }
        Object value = metaData.get(key);
        // Any value type is turned into its string form, so an integer entry of 5 becomes "5". A
        // missing key gives empty.
        return value == null ? Optional.empty() : Optional.of(String.valueOf(value));
    }

    /**
     * True when a foreground process runs under the given uid.
     */
    public static boolean isAppForeground(Context context, int uid) {
        ActivityManager am = context == null ? null : context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // One process under the uid is enough. Unlike the package overload there is no
            // package-list check, so every package sharing the uid matches alike.
            if (process.uid == uid
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
