/*
 * Wraps Huawei multi-user and multi-display APIs so callers can bind services, send broadcasts and
 * get contexts and content resolvers as the top user of display type 1, and react to user
 * switches. Each platform call goes through AppContextHolder's app context and catches
 * RuntimeException and NoClassDefFoundError, logging and returning a fallback (null, false, -1 or
 * 0) instead of throwing. killPushProcess and killSelf end this process when it runs for a
 * non-owner user on a multi-display car device.
 */
package com.huawei.hiai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Process;
import android.os.RemoteException;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwMultiDisplayUserEx;
import com.huawei.android.app.UserSwitchObserverEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;

public class MultiUserUtil2{
    private static final String TAG = "q0";

    /**
     * Binds as whatever getTopUserId returns, including its -1 fallback when the platform query
     * fails; returns false when binding throws.
     */
    public static boolean bindServiceTopUser(Intent intent, ServiceConnection serviceConnection) {
        try {
            return ContextEx.bindServiceAsUser(AppContextHolder.getAppContext(), intent, serviceConnection, 1,
                    UserHandleEx.getUserHandle(getTopUserId()));
        } catch (NoClassDefFoundError | RuntimeException e) {
            HiAILog.e(TAG, "bindServiceAsUser ERROR");
            return false;
        }
    }

    public static boolean bindServiceAsUser(Intent intent, ServiceConnection serviceConnection, int userId) {
        try {
            return ContextEx.bindServiceAsUser(AppContextHolder.getAppContext(), intent, serviceConnection, 1,
                    UserHandleEx.getUserHandle(userId));
        } catch (NoClassDefFoundError | RuntimeException e) {
            HiAILog.e(TAG, "bindServiceWithCallingUser ERROR");
            return false;
        }
    }

    /**
     * Returns -1 when the query fails.
     */
    public static int getAppUserId() {
        int userId = -1;
        try {
            userId = HwMultiDisplayUserEx.getAppUserId(AppContextHolder.getAppContext());
        } catch (RuntimeException | NoClassDefFoundError e) {
            HiAILog.e(TAG, "HwMultiDisplayUserEx getAppUserId ERROR");
        }
        return userId;
    }

    public static Context createAppContext() {
        if (AppContextHolder.getAppContext() == null) {
            HiAILog.e(TAG, "getAppContext IS NULL");
            return null;
        }
        try {
            int userId = getTopUserId();
            return ContextEx.createPackageContextAsUser(AppContextHolder.getAppContext(), "com.huawei.hiai",
                    1, UserHandleEx.getUserHandle(userId));
        } catch (PackageManager.NameNotFoundException | NoClassDefFoundError | RuntimeException e) {
            HiAILog.e(TAG, "createPackageContextAsUser error");
            return null;
        }
    }

    /**
     * Unlike the other user-id lookups, this one falls back to 0 on failure.
     */
    public static int getCurrentUser() {
        int userId = 0;
        try {
            userId = ActivityManagerEx.getCurrentUser();
        } catch (RuntimeException | NoClassDefFoundError e) {
            HiAILog.e(TAG, "ActivityManagerEx getCurrentUser ERROR");
        }
        return userId;
    }

    /**
     * Returns null when the top user is user 0, so a resolver is handed out only for a non-owner
     * top user.
     */
    public static ContentResolver getAppContentResolver() {
        int userId = getTopUserId();
        try {
            if (userId == 0) {
                HiAILog.e(TAG, "getTopUserIdByDisplayType IS UserHandleEx.USER_OWNER");
                return null;
            }
            Context createContextAsUser = ContextEx.createPackageContextAsUser(AppContextHolder.getAppContext(),
                    "com.huawei.hiai", 1, UserHandleEx.getUserHandle(userId));
            if (createContextAsUser == null) {
                HiAILog.e(TAG, "isUX0CenterOpen context is null");
                return null;
            }
            return createContextAsUser.getContentResolver();
        } catch (PackageManager.NameNotFoundException | NoClassDefFoundError | RuntimeException e) {
            HiAILog.e(TAG, "createPackageContextAsUser ERROR");
            return null;
        }
    }

    public static int getTopUserId() {
        int topUserId = -1;
        try {
            topUserId = HwMultiDisplayUserEx.getTopUserIdByDisplayType(1);
        } catch (RuntimeException | NoClassDefFoundError e) {
            HiAILog.e(TAG, "HwMultiDisplayUserEx getTopUserIdByDisplayType ERROR");
        }
        return topUserId;
    }

    /**
     * True only on a car device with multi-display users enabled while this app runs for a user
     * other than 0.
     */
    public static boolean isMultiDisplayTopUser() {
        return SilentUpdateUtil2.isCarDevice() && isMultiDisplayEnabled() && !isSystemUser();
    }

    public static boolean isMultiDisplayEnabled() {
        boolean enabled = false;
        try {
            enabled = HwMultiDisplayUserEx.isMultiDisplayUserEnable();
        } catch (RuntimeException | NoClassDefFoundError e) {
            HiAILog.e(TAG, "HwMultiDisplayUserEx isMultiDisplayUserEnable ERROR");
        }
        return SilentUpdateUtil2.isCarDevice() && enabled;
    }

    /**
     * A failed lookup yields -1, so this reports false and isSecondaryUser reports true.
     */
    public static boolean isSystemUser() {
        return getAppUserId() == 0;
    }

    /**
     * Schedules killing this process after two minutes if it still runs as a non-owner multi-display user.
     */
    public static void killPushProcess(String reason) {
        HiAILog.i(TAG, "killPushProcess: " + reason);
        // Removing any pending message 2 first means repeated calls restart the delay instead of
        // queueing several kills; the user check runs again when the delay ends.
        HandlerThreadUtil.getInstance().removeMessages(2);
        HandlerThreadUtil.getInstance().sendMessageDelayed(2, () -> {
            if (isMultiDisplayEnabled() && !isSystemUser()) {
                HiAILog.e(TAG, "UserX0 subscriblePushTokenToIds success to kill push Process");
                killSelf(reason);
            }
        }, 120000L);
    }

    public static void killSelf(String str) {
        HiAILog.e(TAG, "kill self by: " + str + " userId: " + getAppUserId());
        Process.killProcess(Process.myPid());
    }

    /**
     * Registers the observer each time a qualifying user switch completes, against the new top
     * user's resolver; nothing is registered for the user current at call time.
     */
    public static void registerSwitchObserver(Uri uri, boolean notifyDescendants, ContentObserver contentObserver) {
        registerUserSwitchObserver(new UserSwitchListener() {
            @Override
            public void onUserSwitched(int newUserId) {
                registerContentObserver(uri, notifyDescendants, contentObserver);
            }
        });
    }

    public static void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver contentObserver) {
        ContentResolver resolver = getAppContentResolver();
        if (resolver == null) {
            HiAILog.e(TAG, "registerSwitchContentReceiver contentResolver is null");
        } else {
            resolver.registerContentObserver(uri, notifyForDescendants, contentObserver);
        }
    }

    public static void registerUserSwitchObserver(UserSwitchListener userSwitchListener) {
        try {
            ActivityManagerEx.registerUserSwitchObserver(new UserSwitchObserverEx() {
                @Override
                public void onUserSwitchComplete(int i) throws RemoteException {
                    super.onUserSwitchComplete(i);
                    HiAILog.i(TAG, "onUserSwitchComplete: " + i);
                    int desplayType = HwMultiDisplayUserEx.getDisplayTypeByUser(i);
                    // Only non-owner users with display type 1 are forwarded
                    if (i != 0 && desplayType == 1) {
                        HiAILog.i(TAG, "onUserSwitchComplete desplayType: " + desplayType);
                        userSwitchListener.onUserSwitched(i);
                    }
                }
            }, "com.huawei.hiai");
        } catch (RuntimeException | RemoteException | NoClassDefFoundError e) {
            HiAILog.e(TAG, "ActivityManagerEx registerUserSwitchObserver ERROR");
        }
    }

    /**
     * str is passed as the receiver-permission argument of Context.sendBroadcastAsUser; a missing
     * app context logs and sends nothing.
     */
    public static void sendBroadcastAsUser(Intent intent, String str) {
        try {
            Context appContext = AppContextHolder.getAppContext();
            if (appContext == null) {
                HiAILog.e(TAG, "sendBroadcastAsUser getAppContext IS NULL");
                return;
            }
            appContext.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(getTopUserId()), str);
        } catch (NoClassDefFoundError | RuntimeException e) {
            HiAILog.e(TAG, "sendBroadcastAsUser ERROR");
        }
    }

    /**
     * Unbinds through the same app context that the bind methods use.
     */
    public static void unbindServiceTopUser(ServiceConnection serviceConnection) {
        AppContextHolder.getAppContext().unbindService(serviceConnection);
        HiAILog.d(TAG, "unbindServiceAsUser for TOP User");
    }

    public interface UserSwitchListener {
        void onUserSwitched(int i);
    }

    public static boolean isSecondaryUser() {
        return !isSystemUser();
    }
}
