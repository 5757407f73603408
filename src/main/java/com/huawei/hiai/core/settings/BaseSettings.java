/*
 * Base class for settings readers. It keeps the context and the ContentResolver taken from it at
 * construction; the resolver stays null when the context is null. isAiEngineCenterOpen picks its
 * source by device. On car builds it reads privacy_agree_state, through user 0's resolver for a
 * secondary user or this resolver otherwise. On assistant devices it reads
 * fusion_assistant_privacy_on, and elsewhere it reads smartlearning_enabled.
 */
package com.huawei.hiai.core.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hiai.engine.model.ModelClientProxy;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.MultiUserUtil2;

public abstract class BaseSettings {
    protected Context context;
    protected ContentResolver contentResolver;

    private static final String TAG = "b";

    public BaseSettings(Context context) {
        this.context = context;
        if (context != null) {
            this.contentResolver = context.getContentResolver();
        }
    }

    public boolean isAiEngineCenterOpen() {
        if ("car".equals(DeviceUtil2.getBuildCharacteristics())) {
            return MultiUserUtil2.isSecondaryUser() ? isUX0CenterOpen() : isDefaultCenterOpen();
        }
        if (DeviceUtil2.isAssistantAvailable(this.context)) {
            // A missing setting returns null, which never equals "true", so it counts as closed.
            boolean isPrivacyOn = TextUtils.equals(Settings.Secure.getString(this.contentResolver,
                    "fusion_assistant_privacy_on"), "true");
            HiAILog.d(TAG, "phone or pad getAiEngineCenter " + isPrivacyOn);
            return isPrivacyOn;
        }
        // Defaults to 1, so on these devices an absent setting counts as open.
        boolean isEnabled = Settings.Global.getInt(this.contentResolver, "smartlearning_enabled", 1) == 1;
        HiAILog.d(TAG, "getAiEngineCenter " + isEnabled);
        return isEnabled;
    }

    private boolean isDefaultCenterOpen() {
        boolean isDefaultCarOpen =
                TextUtils.equals(Settings.Secure.getString(this.contentResolver, "privacy_agree_state"), "true");
        HiAILog.i(TAG, "car isDefaultCenterOpen: " + isDefaultCarOpen);
        return isDefaultCarOpen;
    }

    // reads the privacy state through the content resolver of user 0
    private boolean isUX0CenterOpen() {
        ContentResolver contentResolver = MultiUserUtil2.getAppContentResolver();
        // With no user-0 resolver the center is reported closed.
        if (contentResolver == null) {
            HiAILog.e(TAG, "isUX0CenterOpen contentResolver is null");
            return false;
        } else {
            boolean isCarOpen = TextUtils.equals(Settings.Secure.getString(contentResolver, "privacy_agree_state"),
                    "true");
            HiAILog.i(TAG, "car isUX0CenterOpen: " + isCarOpen);
            return isCarOpen;
        }
    }

    /**
     * Delegates to ModelClientProxy's auto-update model state rather than writing any of the
     * settings read above.
     */
    public boolean setAiEngineCenterEnabled(boolean enabled) {
        return ModelClientProxy.getInstance().setAutoUpdateModelState(enabled);
    }
}
