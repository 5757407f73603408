/*
 * Reads and writes integer switches in the platform's global settings table. The two named
 * switches count as on only when their stored value is exactly 1. All access goes through one
 * static SettingsAccessor, a GlobalSettingsAccessor backed by Settings.Global. Every entry point
 * treats a null context, null resolver or empty name as a miss and returns 0 or false without
 * touching the settings table.
 */
package com.huawei.hiai.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

public abstract class SettingsSwitch {
    private static final String TAG = "i";
    /**
     * The static initializer is its only assignment, so every method shares the one
     * GlobalSettingsAccessor.
     */
    private static SettingsAccessor settings;

    static {
        settings = new GlobalSettingsAccessor();
    }

    public static int getUserExperienceImprovementSwitchValue(Context context) {
        if (context == null) {
            HiAILog.d(TAG, "getUserPerienceImprovementSwithchValue context is null");
            return 0;
        }
        // A key that was never written yields the default 0, which reads the same as off.
        return settings.getInt(context.getContentResolver(), "ai_engine_user_experience_improvement", 0);
    }

    public static int getAutoUpdateModelSwitchValue(Context context) {
        if (context == null) {
            HiAILog.d(TAG, "getAutoUpdateModelSwitchValue context is null");
            return 0;
        }
        return settings.getInt(context.getContentResolver(), "ai_engine_auto_update_model", 0);
    }

    /**
     * Accepts any global settings key, not only the two switches. It returns true only when the
     * accessor's putInt reports success.
     */
    public static boolean setSwitchValue(Context context, String name, int newEnableValue) {
        if (context == null) {
            HiAILog.d(TAG, "setSwitchValue context is null");
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            HiAILog.d(TAG, "setSwitchValue name is null");
            return false;
        }
        boolean putResult = settings.putInt(context.getContentResolver(), name, newEnableValue);
        if (!putResult) {
            HiAILog.i(TAG, "database error when save switcher value.");
            HiAILog.d(TAG, "name = " + name + ", newEnableValue=" + newEnableValue);
            return false;
        }
        return true;
    }

    public static boolean isAutoUpdateModelSwitchOn(Context context) {
        if (context == null) {
            HiAILog.d(TAG, "isAutoUpdateModelSwitchOn context is null");
            return false;
        }
        // Only exactly 1 counts as on: a stored 2 or -1 gives false, just as 0 does.
        return getAutoUpdateModelSwitchValue(context) == 1;
    }

    public static boolean isUserExperienceImprovementSwitchOn(Context context) {
        if (context == null) {
            HiAILog.d(TAG, "isUserExperienceImprovementSwithchOn context is null");
            return false;
        }
        return getUserExperienceImprovementSwitchValue(context) == 1;
    }

    /**
     * The get/put pair every read and write in this class depends on.
     */
    public interface SettingsAccessor {
        int getInt(ContentResolver resolver, String name, int defaultValue);

        boolean putInt(ContentResolver resolver, String name, int value);
    }

    public static class GlobalSettingsAccessor implements SettingsAccessor {
        @Override
        public int getInt(ContentResolver resolver, String name, int defaultValue) {
            if (resolver == null) {
                HiAILog.d(TAG, "getInt ContentResolver is null");
                return defaultValue;
            }
            if (TextUtils.isEmpty(name)) {
                HiAILog.d(TAG, "getInt name is null");
                return defaultValue;
            }
            // Settings.Global.getInt returns defaultValue when the key is absent or its value is
            // not a valid integer.
            return Settings.Global.getInt(resolver, name, defaultValue);
        }

        @Override
        public boolean putInt(ContentResolver resolver, String name, int value) {
            if (resolver == null) {
                HiAILog.d(TAG, "putInt ContentResolver is null");
                return false;
            }
            if (TextUtils.isEmpty(name)) {
                HiAILog.d(TAG, "putInt name is null");
                return false;
            }
            // Any failure to store the value comes back only as false, which setSwitchValue logs
            // and passes on.
            return Settings.Global.putInt(resolver, name, value);
        }
    }
}
