/*
 * Persists per-API call timestamps in app preferences under the key packageName + apiName, as a
 * comma-separated list of millisecond values. Loading parses the list synchronously and skips
 * empty or non-numeric pieces. Saving builds the string later on the HandlerThreadUtil thread, so
 * it writes the live queue as it is at that time rather than a snapshot.
 */
package com.huawei.hiai.hiaid.hiaif.hiaia;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CallTimeStore {
    private static final String LOG_TAG = "e";


    public static Queue<Long> loadCallTimes(String packageName, String apiName) {
        Queue<Long> callTimes = new ConcurrentLinkedQueue<>();
        String callTimesStr = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(),
                packageName + apiName,
                "");
        if (callTimesStr == null || callTimesStr.isEmpty()) {
            return callTimes;
        }
        // For example, "1000,,2000,x" yields [1000, 2000], and the "x" piece is logged as a read
        // error.
        String[] callTimeArray = callTimesStr.split(",");
        for (String callTime : callTimeArray) {
            try {
                if (!callTime.isEmpty()) {
                    callTimes.add(Long.parseLong(callTime));
                }
            } catch (NumberFormatException e) {
                HiAILog.e(LOG_TAG, "read error " + e.getMessage());
            }
        }
        return callTimes;
    }

    public static void saveCallTimes(String packageName, String apiName, Queue<Long> callTimes) {
        Runnable saveRunnable = () -> {
            if (callTimes == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Iterating a ConcurrentLinkedQueue is weakly consistent, so adds and prunes on other
            // threads during the save do not throw.
            for (Iterator<Long> iterator = callTimes.iterator(); iterator.hasNext(); ) {
                Long time = iterator.next();
                sb.append(time);
                if (iterator.hasNext()) {
                    sb.append(",");
                } else {
                    break;
                }
            }
            PreferencesUtil.storePrefString(AppContextHolder.getAppContext(), packageName + apiName, sb.toString());
        };
        HandlerThreadUtil.getInstance().post(saveRunnable);
    }
}
