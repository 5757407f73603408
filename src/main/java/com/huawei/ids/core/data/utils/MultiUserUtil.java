/*
 * Multi-user helper that reports multi-user as disabled and the current user as 0, while its bind
 * and unbind calls only log and do nothing else.
 */
package com.huawei.ids.core.data.utils;

import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.ids.sdk.utils.Logger;

/**
 * MultiUserUtil
 */
public class MultiUserUtil {
    private static final String TAG = "MultiUserUtil";

    public boolean isMultiUserEnable() {
        Logger.info(TAG, "isMultiUserEnable stub");
        return false;
    }

    public int getCurrentUser() {
        Logger.info(TAG, "getCurrentUser stub");
        return 0;
    }

    public void unbindService(ServiceConnection serviceConnection) {
        Logger.info(TAG, "unbindService stub");
    }

    /**
     * Neither the intent nor the connection is used here.
     */
    public void bindServiceAsUser(Intent intent, ServiceConnection serviceConnection, int currentUser) {
        Logger.info(TAG, "bindServiceAsUser stub");
    }
}
