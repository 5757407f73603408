/*
 * Keeps the push token in shared preferences as a JSON PushInfo that holds the token and the time
 * it was saved, and hands it out to callers. getPushToken2 checks the context and the channel
 * state, then getPushTokenOrDefault reads the stored token through getPushTokenFromSp2, which
 * treats entries older than fifteen days as missing. When nothing usable is stored and the network
 * is up, a cloud fetch is submitted to the shared thread pool without waiting for it.
 * savePushTokenWithContext writes a fresh entry on every save and marks whether the token changed;
 * removePushToken deletes the entry.
 */
package com.huawei.hiai.hiaif.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.push.api.PushApi;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.GsonUtil2;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.ThreadPoolExecutorUtil;

import java.util.Optional;

public class PushChannelInfo {
    public static final PushChannelInfo INSTANCE = new PushChannelInfo();

    private void refreshPushTokenAsync() {
        // The fetch runs on a pool thread; its boolean result is discarded and callers do not wait
        // for it.
        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                PushApi pushApiInstance = PushApi.getInstance();
                pushApiInstance.fetchPushToken();
            }
        });
    }

    // returns the pushToken, "-1" when unavailable, "-2" without network, "-3" when empty
    public String getPushToken2() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e("PushChannelInfo", "context is null");
            return "-1";
        }
        PushManager pushManager = PushManager.getInstance();
        boolean canOpenPushChannel = pushManager.canOpenPushChannel(context);
        // A closed push channel yields "-1" even when a valid token is stored.
        if (!canOpenPushChannel) {
            HiAILog.i("PushChannelInfo", "getPushToken() pushChannel is off, can not offer pushToken.");
            return "-1";
        }
        String defaultContent = "-2";
        // The "-2" default comes back only when nothing is stored and the network is down;
        // otherwise an empty string comes back, and it becomes "-3".
        String name = getPushTokenOrDefault(context, defaultContent);
        if (TextUtils.isEmpty(name)) {
            return "-3";
        }
        return name;
    }

    // returns the pushToken saved in SP, or empty when missing or expired
    public String getPushTokenFromSp2(final Context context1) {
        Context context = context1;
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        String preName = "com.huawei.hiai.base.PUSHTOKEN";
        String defValue = "";
        String tokenJson =
                PreferencesUtil.getPrefString(context, preName, defValue);
        HiAILog.d("PushChannelInfo", "getPushTokenFromSp() tokenJson read.");
        if (TextUtils.isEmpty(tokenJson)) {
            HiAILog.i("PushChannelInfo", "getPushTokenFromSp() tokenJson is empty.");
            return "";
        }

        // Unparsable JSON is treated like a missing entry and yields an empty string.
        Optional<PushInfo> pushTokenInfoOpt = GsonUtil2.parseJson(tokenJson, PushInfo.class);
        if (!pushTokenInfoOpt.isPresent()) {
            HiAILog.e("PushChannelInfo", "getPushTokenFromSp() pushTokenInfo is null");
            return "";
        }

        PushInfo pushTokenInfo = pushTokenInfoOpt.get();
        String pushToken = pushTokenInfo.getName();
        Long timeStamp = pushTokenInfo.getId();
        if (TextUtils.isEmpty(pushToken)) {
            HiAILog.i("PushChannelInfo", "getPushTokenFromSp() pushToken is empty.");
            return "";
        } else {
            //if overtime did not use pushToken
            long overtime = 1296000000;
            if (timeStamp != null && System.currentTimeMillis() - timeStamp < overtime) {
                return pushToken;
            } else {
                HiAILog.i("PushChannelInfo", "getPushTokenFromSp() pushToken is overTime.");
                return "";
            }
        }
    }

    // return pushTokenInfo if available
    public Optional<PushInfo> getPushTokenInfo(Context context) {
        String preName = "com.huawei.hiai.base.PUSHTOKEN";
        String defValue = "";
        String tokenJson = PreferencesUtil.getPrefString(context, preName, defValue);
        HiAILog.d("PushChannelInfo", "getPushToken() tokenJson read.");
        if (TextUtils.isEmpty(tokenJson)) {
            HiAILog.d("PushChannelInfo", "getPushToken() tokenJson is empty.");
            return Optional.empty();
        }

        Optional<PushInfo> pushTokenInfoOpt = GsonUtil2.parseJson(tokenJson,PushInfo.class);
        if (!pushTokenInfoOpt.isPresent()) {
            HiAILog.d("PushChannelInfo", "getPushToken() pushTokenInfo is null");
            return Optional.empty();
        }

        return Optional.ofNullable(pushTokenInfoOpt.get());
    }

    //ask SP for a old pushToken
    public String getPushTokenOrDefault(final Context context1, final String defaultContent) {
        Context context = context1;
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        String pushTokenFromSp = getPushTokenFromSp2(context);
        // Only an empty or expired entry triggers the network check and the background refresh.
        if (TextUtils.isEmpty(pushTokenFromSp)) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                HiAILog.i("PushChannelInfo", "getPushToken(): getToken network unavailable");
                return defaultContent;
            }
            //fetchPushToken from cloud
            refreshPushTokenAsync();
        }
        // This second read runs right after the refresh is submitted and does not wait for it, so
        // it returns whatever is stored at that moment.
        return getPushTokenFromSp2(context);
    }

    public void removePushToken(Context context) {
        String preName = "com.huawei.hiai.base.PUSHTOKEN";
        Context context1 = context;
        if (context1 == null) {
            context1 = AppContextHolder.getAppContext();
        }
        // Removing the entry makes every later read return empty until a new token is saved.
        PreferencesUtil.removePref(context1, preName);
        HiAILog.d("PushChannelInfo", "remove the pushToken in SP success.");
    }
    public void savePushToken2(final String pushToken) {
        Context context = AppContextHolder.getAppContext();
        savePushTokenWithContext(pushToken, context);
    }

    //save pushToken in sp
    public void savePushTokenWithContext(final String pushToken, final Context context1) {
        HiAILog.i("PushChannelInfo", "savePushToken() prepare to save pushToken to SP.");
        String preName = "com.huawei.hiai.base.PUSHTOKEN";
        // A null or empty token is only logged and leaves any stored entry untouched.
        if (!TextUtils.isEmpty(pushToken)) {
            Boolean isTokenChanged;
            Context context = context1;
            if (context == null) {
                context = AppContextHolder.getAppContext();
            }

            // The previous entry is read without an age check, so an expired old token still
            // counts in the comparison.
            Optional<PushInfo> pushTokenInfoOpt = getPushTokenInfo(context);
            if (!pushTokenInfoOpt.isPresent()) {
                isTokenChanged = true;
            } else {
                PushInfo pushTokenInfo = pushTokenInfoOpt.get();
                String oldPushToken = pushTokenInfo.getName();
                if (TextUtils.isEmpty(oldPushToken)) {
                    isTokenChanged = true;
                } else {
                    // Example: stored "abc" and new "abc" gives false; stored "abc" and new "abd"
                    // gives true, as do no stored entry and an empty stored token.
                    isTokenChanged = !pushToken.equals(oldPushToken);
                }
            }
            HiAILog.i("PushChannelInfo", "savePushToken() whether the new pushToken is different from old: "
                    + isTokenChanged);
            // The timestamp is renewed on every save, even when the token is unchanged, which
            // restarts the 15-day window.
            PushInfo pushTokenInfo = new PushInfo(pushToken, System.currentTimeMillis());
            pushTokenInfo.setEnabled(isTokenChanged);

            Optional<String> tokenJsonOpt = GsonUtil2.toJsonString(pushTokenInfo);
            // If serialization fails, the empty string is stored, and later reads treat it as no
            // token.
            String tokenJson = tokenJsonOpt.orElse("");

            HiAILog.d("PushChannelInfo", "savePushToken() tokenJson built.");
            // A failed write is only logged; the caller gets no indication.
            if (!PreferencesUtil.storePrefString(context, preName, tokenJson)) {
                HiAILog.i("PushChannelInfo", "savePushToken failed.");
            }
        } else {
            HiAILog.i("PushChannelInfo", "savePushToken() pushToken is empty.");
        }
    }
}
