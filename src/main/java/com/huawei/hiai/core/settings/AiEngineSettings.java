/*
 * Singleton settings reader on top of BaseSettings that reads and writes AI engine switches in
 * Settings.Global. A missing context or resolver makes the center-open and auto-update reads
 * report true. In the same case the user-experience read reports false and the write reports
 * failure. isAiEngineReady combines the plugin manager's network-source check with the center-open
 * and auto-update states.
 */
package com.huawei.hiai.core.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.PluginRequestManager;

public class AiEngineSettings extends BaseSettings {
    private static final String TAG = "a";
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile AiEngineSettings instance;

    private AiEngineSettings(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static AiEngineSettings getInstance(Context context) {
        if (instance == null) {
            synchronized(AiEngineSettings.class) {
                if (instance == null) {
                    instance = new AiEngineSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * Guards against a null context or resolver before BaseSettings reads the resolver, and treats
     * either case as open.
     */
    @Override
    public boolean isAiEngineCenterOpen() {
        if (this.context == null) {
            HiAILog.e(TAG, "mContext is null");
            return true;
        } else if (this.contentResolver == null) {
            HiAILog.e(TAG, "mContentResolver is null");
            return true;
        } else {
            return super.isAiEngineCenterOpen();
        }
    }

    /**
     * Only a stored value of exactly 1 counts as enabled, and an absent setting reads as 0, so it
     * is disabled.
     */
    public boolean isUserExperienceImprovementEnabled() {
        if (this.context == null || this.context.getContentResolver() == null) {
            HiAILog.e(TAG, "isExperienceEnable context or ContentResolver is null");
            return false;
        } else {
            boolean value = false;
            int enable = Settings.Global.getInt(this.context.getContentResolver(),
                    "ai_engine_user_experience_improvement", 0);
            if (enable == 1) {
                value = true;
            }
            HiAILog.d(TAG, "isUserExperienceImprovement " + value);
            return value;
        }
    }

    /**
     * An absent setting reads as 0 and gives false, but a null context or resolver gives true.
     */
    public boolean isAutoUpdateModelEnabled() {
        if (this.context == null) {
            HiAILog.e(TAG, "mContext is null");
            return true;
        } else {
            ContentResolver contentResolver = this.context.getContentResolver();
            if (contentResolver == null) {
                HiAILog.e(TAG, "contentResolver is null");
                return true;
            } else {
                boolean value = Settings.Global.getInt(contentResolver, "ai_engine_auto_update_model", 0) == 1;
                HiAILog.d(TAG, "getAutoUpdateModelState " + value);
                return value;
            }
        }
    }

    public boolean setAutoUpdateModelEnabled(boolean enabled) {
        Context con = this.context;
        if (this.context == null) {
            HiAILog.e(TAG, "mContext is null");
            return false;
        } else {
            ContentResolver contentResolver = con.getContentResolver();
            if (contentResolver == null) {
                HiAILog.e(TAG, "contentResolver is null");
                return false;
            } else {
                // Stores 1 or 0, matching the "== 1" test in isAutoUpdateModelEnabled, and returns
                // whether the write succeeded.
                boolean result = Settings.Global.putInt(contentResolver, "ai_engine_auto_update_model",
                        enabled ? 1 : 0);
                HiAILog.d(TAG, "setAutoUpdateModelStateSettings value: " + enabled + " result: " + result);
                return result;
            }
        }
    }

    public boolean isAiEngineReady() {
        // All three states are read before combining so they can be logged, so the settings reads
        // always happen.
        boolean isPluginRegistered = PluginRequestManager.getInstance().hasNetworkSource();
        boolean isAiEngineCenter = this.isAiEngineCenterOpen();
        boolean isAutoUpdateEnabled = this.isAutoUpdateModelEnabled();
        HiAILog.d(TAG, "oversea isPluginRegistered is: " + isPluginRegistered
                + ",isAiEngineCenter: " + isAiEngineCenter + ",isAutoUpdateModelState: "
                + isAutoUpdateEnabled);
        // && binds tighter than ||, so this is registered OR (center open AND auto update).
        // Example: false, true, false gives false; true, false, false gives true.
        return isPluginRegistered || isAiEngineCenter && isAutoUpdateEnabled;
    }
}
