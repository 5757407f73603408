/*
 * Subscribes the push token to IDS at most once per 15 days. subscribePushTokenToIds posts
 * doSubscribe to the handler thread. doSubscribe asks needSubscribe, which combines
 * PushManager.canOpenPushChannel with a stored timestamp, then calls PushApi and stores the
 * current time. Both the skip path and the subscribe path end by killing the push process.
 */
package com.huawei.hiai.push.task;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.push.api.PushApi;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.PreferencesUtil;

public class PushIdsTask {

    /**
     * Shared single instance. The class keeps no fields of its own; its state lives in
     * preferences.
     */
    public static final PushIdsTask INSTANCE = new PushIdsTask();

    private boolean needSubscribe() {
        Context context = AppContextHolder.getAppContext();
        // check push channel
        if (!PushManager.getInstance().canOpenPushChannel(context)) {
            return false;
        }

        // check subscribe time (at most once per 15 days)
        long subscribeTime = PreferencesUtil.getPrefLong(
                context, "SP_KEY_PUSH_IDS_SUBSCRIBE_TIME", 0L);
        long diff = System.currentTimeMillis() - subscribeTime;
        // 1296000000 ms is 15 × 24 × 3600 × 1000, which is 15 days. A subscription 14 days ago
        // gives a difference below this value and returns false.
        return diff >= 1296000000L;
    }

    private void doSubscribe() {
        Context context = AppContextHolder.getAppContext();
        // check need subscribe
        if (!needSubscribe()) {
            HiAILog.i("PushIdsTask",
                    "subscriblePushTokenToIds() do not need to subscrible pushToken.");
            // The push process is killed even when nothing is subscribed.
            MultiUserUtil2.killPushProcess("PushIdsTask");
            return;
        }

        // subscrible pushToken
        PushApi.getInstance().subscribePushTokenToIds();

        // The time is stored right after the subscribe call returns. needSubscribe then returns
        // false for the next 15 days.
        PreferencesUtil.storePrefLong(
                context, "SP_KEY_PUSH_IDS_SUBSCRIBE_TIME", System.currentTimeMillis());
        MultiUserUtil2.killPushProcess("PushIdsTask");
    }

    /**
     * Sends the pushToken to IDS on the handler thread.
     */
    public void subscribePushTokenToIds() {
        HiAILog.i("PushIdsTask", "subscriblePushTokenToIds() begin.");
        // Posting to the handler thread means the checks and the subscription run off the caller's
        // thread.
        HandlerThreadUtil.getInstance().post(() -> doSubscribe());
    }
}
