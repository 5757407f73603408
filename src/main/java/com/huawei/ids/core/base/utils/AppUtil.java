/*
 * Answers questions about the running app and processes through Android system services: the app's
 * own package name and version, the package or process name behind a pid, and whether the UI mode
 * is television. Version lookups go through getPackageInfo, which consults a shared LRU cache
 * before asking the PackageManager and caches each successful lookup. Pid lookups scan the
 * ActivityManager's running process list on every call. Apart from isTvDeviceType, which takes its
 * own ContextHolder, the context comes from ContextHolder.getAppContext.
 */
package com.huawei.ids.core.base.utils;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.LruCache;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * AppUtil
 *
 */
public class AppUtil implements IAppUtil {
    private static final String TAG = "AppUtil";
    /**
     * LruCache counts entries here because sizeOf is not overridden, so the cache holds at most
     * eight package names and evicts the least recently used first.
     */
    private static final int MAX_CACHE_SIZE = 8;
    private static final int INVALID_VERSION_CODE = 0;

    // PackageInfo的缓存, 保存8个PackageInfo
    private static LruCache<String, PackageInfo> sPackageInfoCache = new LruCache<>(MAX_CACHE_SIZE);

    @Override
    public String getAppName() {
        Context context = getContext();
        return context.getPackageName();
    }

    /**
     * Falls back to INVALID_VERSION_CODE, 0, when the package info cannot be obtained.
     */
    @Override
    public int getVersionCode() {
        return getPackageInfo(getContext(), getAppName())
                .map(packageInfo -> packageInfo.versionCode).orElse(INVALID_VERSION_CODE);
    }

    /**
     * Optional.map turns a null versionName into an empty Optional, so a missing package info and
     * a null version name both yield the empty string.
     */
    @Override
    public String getVersionName() {
        return getPackageInfo(getContext(), getAppName()).map(packageInfo -> packageInfo.versionName)
                .orElse(Constants.EMPTY_STRING);
    }

    /**
     * Returns the first package of the first process with this pid, or the empty string when no
     * process matches or the matches have no packages.
     */
    @Override
    public String getFirstPackageNameByPid(int filterPid) {
        List<String> packageNameList = getPackageNameListByPid(filterPid);
        return packageNameList.isEmpty() ? Constants.EMPTY_STRING : packageNameList.get(0);
    }

    @Override
    public String getFirstProcessNameByPid(int filterPid) {
        List<String> processNameList = getProcessNameListByPid(filterPid);
        return processNameList.isEmpty() ? Constants.EMPTY_STRING : processNameList.get(0);
    }

    /**
     * Returns empty only when the UI mode service is null; a service that is not a UiModeManager,
     * or any mode other than UI_MODE_TYPE_TELEVISION, gives false.
     */
    @Override
    public Optional<Boolean> isTvDeviceType(ContextHolder appContext) {
        Assert.isTrue(appContext instanceof AndroidContext, "should be android context");
        AndroidContext androidContext = (AndroidContext) appContext;
        Object object = androidContext.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (null == object) {
            Logger.error(TAG, "AppUtil object is null");
            return Optional.empty();
        }
        boolean result = object instanceof UiModeManager
                && (((UiModeManager) object).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        return Optional.of(result);
    }

    /**
     * A cache hit skips the PackageManager entirely; a miss queries it, and only successful
     * results are cached, so a failed lookup is retried on every call.
     */
    private Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.error(TAG, "packageName is empty");
            return Optional.empty();
        }
        PackageInfo packageInfo = sPackageInfoCache.get(packageName);
        if (packageInfo != null) {
            return Optional.of(packageInfo);
        } else {
            return getPackageManager(context).flatMap(packageManager ->
                    findPackageInfo(packageName, packageManager));
        }
    }

    private Context getContext() {
        ContextHolder contextHolder = ContextHolder.getAppContext();
        Assert.isTrue(contextHolder instanceof AndroidContext, "should be android context");
        return ((AndroidContext) contextHolder).getContext();
    }

    private Optional<PackageInfo> findPackageInfo(String packageName, PackageManager packageManager) {
        return getPackageInfoFromManager(packageManager, packageName);
    }

    /**
     * Flags 0 request only the basic package info. PackageManager.NameNotFoundException extends
     * AndroidException, so an unknown package name lands in the catch and yields empty.
     */
    private Optional<PackageInfo> getPackageInfoFromManager(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                Logger.error(TAG, "packageInfo is null");
                return Optional.empty();
            } else {
                sPackageInfoCache.put(packageName, packageInfo);
                return Optional.of(packageInfo);
            }
        } catch (AndroidException e) {
            Logger.error(TAG, "remote error");
            return Optional.empty();
        }
    }

    private Optional<PackageManager> getPackageManager(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.error(TAG, "packageManager is null");
            return Optional.empty();
        }
        return Optional.of(packageManager);
    }

    /**
     * For each process whose pid equals filterPid, keeps the first entry of its pkgList and skips
     * null or empty lists; a match with pkgList [a, b] contributes a.
     */
    private List<String> getPackageNameListByPid(int filterPid) {
        return getRunningAppProcessInfo()
                .stream()
                .filter(runningAppProcessInfo -> runningAppProcessInfo.pid == filterPid)
                .map(runningAppProcessInfo -> runningAppProcessInfo.pkgList)
                .filter(packageList -> packageList != null && packageList.length != 0)
                .map(packageList -> packageList[0])
                .collect(Collectors.toList());
    }

    private List<String> getProcessNameListByPid(int filterPid) {
        return getRunningAppProcessInfo()
                .stream()
                .filter(runningAppProcessInfo -> runningAppProcessInfo.pid == filterPid)
                .map(runningAppProcessInfo -> runningAppProcessInfo.processName)
                .collect(Collectors.toList());
    }

    /**
     * Returns an empty list, never null, when the activity service is unavailable or reports no
     * processes, so callers can stream the result directly.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo() {
        Object obj = AndroidContext.getContext(ContextHolder.getAppContext())
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (!(obj instanceof ActivityManager)) {
            Logger.info(TAG, "get ActivityManager failed");
            return Collections.emptyList();
        }
        ActivityManager activityManager = (ActivityManager) obj;
        List<ActivityManager.RunningAppProcessInfo> originRunningAppProcessInfoList =
                activityManager.getRunningAppProcesses();
        if (originRunningAppProcessInfoList == null || originRunningAppProcessInfoList.isEmpty()) {
            Logger.info(TAG, "get RunningAppProcessInfo list is null or empty");
            return Collections.emptyList();
        }
        return originRunningAppProcessInfoList;
    }
}
