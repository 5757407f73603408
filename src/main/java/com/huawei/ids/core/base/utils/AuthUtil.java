/*
 * Reports whether strong authentication is required after boot by reflectively creating the hidden
 * LockPatternUtils class with the app context and calling getStrongAuthForUser for the calling
 * user id. Any reflection failure leaves the status at 0, which reads as false.
 */
package com.huawei.ids.core.base.utils;

import android.content.Context;
import android.os.UserHandle;

import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;

public class AuthUtil implements IAuthUtil {
    private static final String LOCK_PATTERN_NAME = "com.android.internal.widget.LockPatternUtils";
    private static final String GET_STRONG_AUTH_FOR_USER_METHOD_NAME = "getStrongAuthForUser";
    private static final int STRONG_AUTH_REQUIRED_AFTER_BOOT = 1;
    /**
     * Returned by getCurrentUserId when the reflective call fails or yields a non-Integer.
     */
    private static final int DEFAULT_USER_ID = -1;
    private static final int DEAFAULT_KEY_GUARD_STATUS = 0;
    private static final String TAG = "AuthUtil";

    @Override
    public boolean isKeyguardWithSecureAfterBoot() {
        int keyguardStatus = DEAFAULT_KEY_GUARD_STATUS;
        try {
            Class<?> cls = Class.forName(LOCK_PATTERN_NAME);
            Object mLockPatternUtils = cls.getConstructor(Context.class)
                    .newInstance(EnvironmentUtil.getAppContext());
            Object object = cls.getMethod(GET_STRONG_AUTH_FOR_USER_METHOD_NAME, int.class)
                    .invoke(mLockPatternUtils, getCurrentUserId());
            keyguardStatus = (object instanceof Integer) ? (Integer) object : DEAFAULT_KEY_GUARD_STATUS;
            Logger.info(TAG, "keyguard status: " + keyguardStatus);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | InstantiationException e) {
            Logger.error(TAG, "get keyguard status failed:%s", e.getClass());
        }

        // Exact equality with STRONG_AUTH_REQUIRED_AFTER_BOOT: a status of 1 gives true, while 0
        // or any other value such as 3 gives false.
        return keyguardStatus == STRONG_AUTH_REQUIRED_AFTER_BOOT;
    }

    private static int getCurrentUserId() {
        int result = DEFAULT_USER_ID;
        try {
            // getCallingUserId is static, so invoke receives null as its target.
            Object object = UserHandle.class.getDeclaredMethod("getCallingUserId").invoke(null);
            result = (object instanceof Integer) ? (Integer) object : result;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.error(TAG, "getCurrentUserId failed:%s", e.getClass());
        }
        return result;
    }
}
