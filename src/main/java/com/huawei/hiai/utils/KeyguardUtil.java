/*
 * Checks, through reflection on hidden platform APIs, whether the lock screen reports one
 * particular strong-auth state for the calling user. getCallingUserId resolves the user id through
 * UserHandle, and isKeyguardSecureAfterBoot passes it to LockPatternUtils.getStrongAuthForUser.
 * Each reflective failure is logged and falls back to a fixed value: -1 for the user id and 0 for
 * the flags, which makes the result false.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.os.UserHandle;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyguardUtil {
    private static final String TAG = "l";

    private static int getCallingUserId() {
        int userId = -1;
        try {
            Method getCallingUserId = UserHandle.class.getDeclaredMethod("getCallingUserId");
            // getCallingUserId is static, so the receiver is null. A non-Integer result leaves
            // userId at -1.
            Object userIdObj = getCallingUserId.invoke(null);
            if (userIdObj instanceof Integer) {
                userId = (int) userIdObj;
            }
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "getCurrentUserId NoSuchMethodException");
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "getCurrentUserId IllegalAccessException");
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "getCurrentUserId InvocationTargetException");
        }
        return userId;
    }

    public static boolean isKeyguardSecureAfterBoot(Context context) {
        HiAILog.d(TAG, "isKeyguardWithSecureAfterBoot");
        int strongAuthFlags = 0;
        if (context == null) {
            HiAILog.e(TAG, "isKeyguardWith SecureAfterBoot: context is null");
            return false;
        }
        try {
            Class<?> aClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            // LockPatternUtils is created fresh on each call from the given context.
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            Object lockPatternUtilsObj = constructor.newInstance(context);
            Method getStrongAuthForUserMethod = aClass.getMethod("getStrongAuthForUser", int.class);
            Object strongAuthFlagsObj = getStrongAuthForUserMethod.invoke(lockPatternUtilsObj,
                    new Object[]{KeyguardUtil.getCallingUserId()});
            if (strongAuthFlagsObj instanceof Integer) {
                strongAuthFlags = (int) strongAuthFlagsObj;
            }
            HiAILog.i(TAG, "keyguard status: " + strongAuthFlags);
        } catch (ClassNotFoundException e) {
            HiAILog.e(TAG, "LockPatternUtils ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "LockPatternUtils NoSuchMethodException");
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "LockPatternUtils IllegalAccessException");
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "LockPatternUtils InvocationTargetException");
        } catch (ReflectiveOperationException e) {
            HiAILog.e(TAG, "LockPatternUtils ReflectiveOperationException");
        }
        // True only when the flags equal exactly 1. For example, flags 3 give false, and so does
        // the 0 left after any failure.
        return strongAuthFlags == 1;
    }
}
