/*
 * Binder that lets one authorized package trigger the vehicle silent update by passing the
 * previous and new states to VehicleSilentUpdateUtil.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.ISilentUpdateService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.VehicleSilentUpdateUtil;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * 下灌引擎包
 */
public class SilentUpdateBinder extends ISilentUpdateService.Stub {
    private static final String TAG = SilentUpdateBinder.class.getSimpleName();

    private static SilentUpdateBinder instance;

    private SilentUpdateBinder() {
    }

    public static synchronized IBinder getInstance() {
        if (instance == null) {
            instance = new SilentUpdateBinder();
        }
        return instance;
    }

    @Override
    public void startCarSilentUpdate(String lastState, String state, String registerPluginPackageName) throws RemoteException {
        Context context = AppContextHolder.getAppContext();
        // The caller's identity comes from its UID as resolved by the package manager, not from
        // any argument of the call.
        String callPackageName =
                context.getPackageManager().getNameForUid(Binder.getCallingUid());

        if(!isAuthorizedCaller(callPackageName)){
            HiAILog.e(TAG, "callPackageName is unAuthorized callPackageName: "+callPackageName);
            return;
        }

        HiAILog.i(TAG, "startCarSilentUpdate by: " + registerPluginPackageName +",lastState: "+lastState+",state:"+state);
        //仅允许指定包名触发下灌
        if ("com.huawei.hiaction".equals(registerPluginPackageName)) {
            VehicleSilentUpdateUtil.getInstance().startCarSilentUpdate(lastState,state);
        }
    }

    private static boolean isAuthorizedCaller(String callPackageName) {
        final String authorizedPackage = "com.huawei.hiaction";
        // Same rule as in PushTokenBinder: the exact name or the name plus a colon suffix is
        // accepted, and null is refused.
        return callPackageName != null && (authorizedPackage.equals(callPackageName)
                || callPackageName.startsWith(authorizedPackage + ":"));
    }
}
