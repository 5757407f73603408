/*
 * Reacts to changes of a secure-settings entry by opening or closing the push channel. onChange
 * picks the key by device type and ignores URIs whose last path segment names another key. It
 * reads the value through either a multi-display app context or the application context. It calls
 * PushManager only for the exact strings true or false.
 */
package com.huawei.hiai.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.MultiUserUtil2;

/**
 * 监听用户协议开关，车机设备监听的变量名称为privacy_agree_state
 */
public class UserAgreementObserver extends ContentObserver {
    private static final String TAG = "AiEngineUserAgreementObserver";

    public UserAgreementObserver(Context context) {
        // new Handler() binds to the looper of the constructing thread, so change notifications
        // are delivered on that thread.
        super(new Handler());
        HiAILog.i(TAG, "create a new AiEngineUserAgreementObserver");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String userAgreementName = "fusion_assistant_privacy_on";
        if ("car".equals(DeviceUtil2.getBuildCharacteristics())) {
            userAgreementName = "privacy_agree_state";
        }

        Context context = AppContextHolder.getAppContext();
        if (userAgreementName.equals(uri.getLastPathSegment())) {
            String userAgreement =
                Settings.Secure.getString(MultiUserUtil2.isMultiDisplayEnabled() ? MultiUserUtil2.createAppContext().getContentResolver() : AppContextHolder
                    .getAppContext()
                    .getContentResolver(), userAgreementName);
            HiAILog.i(TAG, "The switch of userAgreement of HiAIEngine has been changed to " + userAgreement);
            // Any other value, including null when the entry is unset, leaves the push channel as
            // it is.
            if ("true".equals(userAgreement)) {
                PushManager.getInstance().openPushChannel2(context);
            }
            if ("false".equals(userAgreement)) {
                PushManager.getInstance().closePushChannel2(context);
            }
        }
    }
}
