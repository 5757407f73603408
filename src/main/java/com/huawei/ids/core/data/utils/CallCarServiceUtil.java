/*
 * Binds a caller's ServiceConnection to a fixed adapter service component, choosing the operation
 * by the intent action and binding for a given user through the container's MultiUserUtil
 * component.
 */
package com.huawei.ids.core.data.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * CallCarServiceUtil
 */
public class CallCarServiceUtil {
    private static final String TAG = "CallCarServiceUtil";

    /**
     * Blocks instantiation; the class has only static members.
     */
    private CallCarServiceUtil() {
    }

    /**
     * call car service
     *
     * @param action call with action
     * @param serviceConnection call with serviceconnection
     * @param currentUser call with currentuser
     */
    public static void callCarService(String action, ServiceConnection serviceConnection, int currentUser) {
        Intent intent = new Intent();
        // An explicit component means only that one service can receive this bind.
        intent.setComponent(new ComponentName("com.huawei.hiai", "com.huawei.ids.adapter.car.CarAdapterService"));
        intent.setAction(action);
        Container.getCurrent().getComponent(MultiUserUtil.class).bindServiceAsUser(intent, serviceConnection, currentUser);
        Logger.info(TAG, "call with %s", action);
    }
}
