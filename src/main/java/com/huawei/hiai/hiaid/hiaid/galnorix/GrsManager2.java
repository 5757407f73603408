/*
 * Resolves a server URL for a service name and key in three tiers: a per-process preferences
 * cache, then the bundled asset route config for the locale's country, then a blocking GRS lookup
 * whose result is written back to the cache. When a cached or asset URL is found it is returned at
 * once, and a refresh is queued on one background thread so later calls see the newer value. init
 * must run before any lookup reaches GrsClientWrapper.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grs对外接口
 */
public class GrsManager2 {
    private static final Object LOCK = new Object();
    private static final String TAG = "GrsManager";
    /**
     * Written only under LOCK; it stays false if client construction failed, so a later init call
     * tries again.
     */
    private boolean initialized = false;

    /**
     * One worker thread runs refreshes in submission order, so two refreshes never run at the same
     * time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private GrsManager2() {
    }

    public static GrsManager2 getInstance() {
        return GrsManager2.InstanceHolder.INSTANCE;
    }

    /**
     * Example: with a value stored under "svc" + "k" = "svck", that value is returned and a
     * refresh runs in the background; with nothing stored and no asset match, the caller blocks on
     * the GRS lookup.
     */
    public String getServerUrl(String serviceName, String key) {
        final String serverUrlSp = readCachedUrl(serviceName, key);
        if (!TextUtils.isEmpty(serverUrlSp)) {
            // The refresh only updates preferences; this call still returns the older value.
            executor.execute(() -> refreshUrlAsync(serviceName, key));
            return serverUrlSp;
        }
        return fetchAndCacheUrl(serviceName, key);
    }

    /**
     * Goes straight to the GRS client, bypassing both caches, and never stores the result in
     * preferences.
     */
    public void requestUrl(final String serviceName, final String key, final IGrsCallback callback) {
        GrsClientWrapper.getAsyncUrl(serviceName, key, callback);
    }

    /**
     * Only the first call that builds the client takes effect; later calls are ignored, even with a
     * different context.
     */
    public void init(Context context) {
        synchronized (LOCK) {
            if (!initialized) {
                initialized = GrsClientWrapper.init(context, "hiai");
            }
        }
    }

    public void clearCache() {
        GrsClientWrapper.expire();
    }

    private String readCachedUrl(String serviceName, String key) {
        String serverUrlSp = PreferencesUtil.getProcessPrefString(AppContextHolder.getAppContext(), ".grs",
                serviceName + key, "");
        if (!TextUtils.isEmpty(serverUrlSp)) {
            HiAILog.i(TAG, "get serverUrl from sp");
            return serverUrlSp;
        }

        HiAILog.i(TAG, "get serverUrl from asset");
        // Uses the default locale's country code, e.g. "CN"; an empty country makes the resolver
        // return "", which sends getServerUrl down the network path.
        String grsAreaCode = Locale.getDefault().getCountry();
        return GrsRouteResolver.getInstance().getUrl(grsAreaCode, serviceName, key);
    }

    private String fetchAndCacheUrl(String serviceName, String key) {
        String serverUrlGrs = GrsClientWrapper.getSyncUrl(serviceName, key);
        if (TextUtils.isEmpty(serverUrlGrs)) {
            HiAILog.i(TAG, "serverUrlGrs is null");
            // The client cache is cleared only when the lookup came back empty and the device is
            // offline; an empty result while online leaves it untouched.
            if (!NetworkUtil.isNetworkConnected(AppContextHolder.getAppContext())) {
                clearCache();
                HiAILog.d(TAG, "clear grs cache");
            }
        } else {
            // Only non-empty results are stored, so a failed lookup never overwrites a good cached
            // URL.
            PreferencesUtil.storeProcessPrefString(AppContextHolder.getAppContext(), ".grs", serviceName + key,
                    serverUrlGrs);
            HiAILog.i(TAG, "update serverUrl from grs");
        }
        return serverUrlGrs;
    }

    private void refreshUrlAsync(String serviceName, String key) {
        fetchAndCacheUrl(serviceName, key);
    }

    /**
     * 静态内部类
     */
    private static final class InstanceHolder {
        private static final GrsManager2 INSTANCE = new GrsManager2();
    }
}
