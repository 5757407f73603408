/*
 * Binder that returns the push token to one authorized package and an empty string to every other
 * caller. The caller is identified from the calling UID through the package manager, and the token
 * is read from PushChannelInfo on each request.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hiai.IPushTokenService;
import com.huawei.hiai.hiaif.push.PushChannelInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * PushTokenBinder 向授权调用方提供推送令牌
 *
 */
public class PushTokenBinder extends IPushTokenService.Stub {
    private static final String TAG = PushTokenBinder.class.getSimpleName();
    private static PushTokenBinder instance;

    private PushTokenBinder() {}

    public static synchronized IBinder getInstance() {
        if (instance == null) {
            instance = new PushTokenBinder();
        }
        return instance;
    }

    @Override
    public String getPushToken3() {
        HiAILog.d(TAG, "getPushToken() begin");
        Context context = AppContextHolder.getAppContext();
        String callPackageName =
                context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (!isAuthorizedCaller(callPackageName)) {
            HiAILog.e(TAG, "getPushToken() callPackageName is unAuthorized. callPackageName: " + callPackageName);
            return "";
        }

        String pushToken = PushChannelInfo.INSTANCE.getPushToken2();
        HiAILog.d(TAG, "getPushToken() pushToken is empty: " + TextUtils.isEmpty(pushToken));
        // A null or empty token is normalized to an empty string, so callers never receive null
        // from this method.
        if (TextUtils.isEmpty(pushToken)) {
            return "";
        }

        return pushToken;
    }

    private static boolean isAuthorizedCaller(String callPackageName) {
        final String authorizedPackage = "com.huawei.hiaction";
        // Accepts the exact package name or that name followed by a colon and any suffix; a null
        // name, as the package manager gives for an unknown UID, is refused.
        return callPackageName != null && (authorizedPackage.equals(callPackageName)
                || callPackageName.startsWith(authorizedPackage + ":"));
    }
}
