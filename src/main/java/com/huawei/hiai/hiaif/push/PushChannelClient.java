/*
 * Fetches the push token from the cloud when the engine setting is on, retrying with a growing
 * sleep. startWork2 checks the setting and then runs the retry loop on the calling thread, so the
 * caller can be blocked for about 30 seconds of sleep. nextBackoffSeconds supplies each doubled
 * delay, capped at one hour.
 */
package com.huawei.hiai.hiaif.push;

import android.content.Context;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.push.api.PushApi;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;

public class PushChannelClient {
    public static final PushChannelClient INSTANCE = new PushChannelClient();
    private long clientId = 0L;
    /**
     * TAG is built once, during construction, while clientId is still 0.
     */
    private String TAG = "ChannelClient-" + clientId;

    private PushChannelClient() {

    }

    // fetches the pushToken from cloud, retrying with a doubling sleep while attempts < retryCount
    private void retryFetchPushToken() {
        PushApi pushApiInstance = PushApi.getInstance();
        final int retryCount = 3;

        if (pushApiInstance.fetchPushToken()) {
            HiAILog.i("PushChannelClient", "get pushToken from cloud success.");
            return;
        }
        // The first fetch above counts as attempt 1, so with retryCount 3 the loop makes at most
        // two more: sleep 10 s then fetch, then sleep 20 s then fetch.
        int count = 1;
        int waitForEverySleep = 5; // every sleep time first
        while (count < retryCount) {
            Context context = AppContextHolder.getAppContext();
            // Without network an attempt is used up at once without sleeping, so a device that
            // stays offline leaves the loop immediately.
            if (!NetworkUtil.isNetworkConnected(context)) {
                HiAILog.i(TAG, "getPushToken(): getToken network unavailable");
                count++;
                continue;
            }

            // every sleep time double
            waitForEverySleep = nextBackoffSeconds(waitForEverySleep);
            int sleepTime = waitForEverySleep * 1000;
            try {
                Thread.sleep(sleepTime);
                if (pushApiInstance.fetchPushToken()) {
                    HiAILog.i("PushChannelClient", "get pushToken from cloud success.");
                    return;
                }
            } catch (InterruptedException e) {
                HiAILog.i(TAG, "run(): interrupt startWork thread sleeping");
                return;
            }

            count++;
        }
    }

    public void startWork2() {
        HiAILog.i("PushChannelClient", "startWork(): ");
        boolean isAiEngineCenter =
                AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen();
        HiAILog.d("PushChannelClient", "initPushChannel() isAiEngineCenter : " + isAiEngineCenter);
        if (!isAiEngineCenter) {
            HiAILog.i("PushChannelClient", "initPushChannel() AiEngine switch is OFF, "
                    + "do not need to open push channel.");
            return;
        }
        retryFetchPushToken();
    }

    /**
     * Doubles a delay in seconds and caps it at 3600: 5 gives 10, 2000 gives 3600 instead of 4000,
     * 3600 stays 3600, and zero or negative gives 0.
     */
    private int nextBackoffSeconds(int second) {
        if (second <= 0) {
            return 0;
        }
        int res = second;
        int maxPushGroupTreadTime = 3600;
        if (second < 3600) {
            res = second << 1;
        }
        return res > maxPushGroupTreadTime ? maxPushGroupTreadTime : res ;
    }

}
