package com.huawei.hiai.hiaid.hiaif.hiaia;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide guard holding one CallLimiter per calling package. The holder class creates the
 * instance lazily on first use.
 */
public class CallLimitGuard {
    private static final String LOG_TAG = "d";
    private Map<String, CallLimiter> callRecords = new ConcurrentHashMap<>(); // pkgName


    private static class SingletonHolder {
        private static final CallLimitGuard INSTANCE = new CallLimitGuard();
    }

    public static CallLimitGuard getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * check frequency of calling
     *
     * @param packageName package name
     * @param apiName     api name
     * @return return access status
     */
    public boolean isCallAllowed(String packageName, String apiName) {
        HiAILog.d(LOG_TAG, "call packageName = " + packageName + " apiName = " + apiName);

        long currentTime = System.currentTimeMillis();
        // The first call from a package builds its limiter, reading limits and stored call
        // history.
        CallLimiter appCall = callRecords.computeIfAbsent(packageName, CallLimiter::new);
        if (appCall == null) {
            HiAILog.e(LOG_TAG, "appCall is null");
            return false;
        }
        // The call is recorded before the check, so it counts toward its own limit.
        appCall.recordCall(apiName, currentTime);
        return !checkLimit(appCall, apiName, currentTime);
    }

    private CallLimitGuard() {
    }

    private boolean checkLimit(CallLimiter appCall, String apiName, long currentTime) {
        // Each package keeps its limiter, with its call history and report times, after a limit
        // is exceeded.
        if (appCall.isMinuteLimitExceeded(currentTime) || appCall.isDayLimitExceeded(currentTime)) {
            return true;
        }
        if (apiName != null && (appCall.isApiMinuteLimitExceeded(apiName, currentTime) || appCall
                .isApiDayLimitExceeded(apiName, currentTime))) {
            return true;
        }
        return false;
    }
}
