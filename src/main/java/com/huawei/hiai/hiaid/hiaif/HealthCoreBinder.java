/*
 * Binder stub for the health interface. call resolves the real caller from the Binder uid and asks
 * the shared CallLimitGuard whether the call is within its rate limits. getProcessPriority looks
 * up the caller's priority through the same uid. The two reporting methods ignore their arguments
 * and return 0.
 */
package com.huawei.hiai.hiaid.hiaif;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.hiaif.hiaia.CallLimitGuard;
import com.huawei.hiai.pdk.health.IHealthCore;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.MultiTaskUtil;

/**
 * Binder for HEALTH service interfaces.
 * Inherits IHealthCore.Stub and provides the HEALTH implementation.
 */
public class HealthCoreBinder extends IHealthCore.Stub {
    @Override
    public int reportCompleted(int requestId, String packageName, Bundle info) throws RemoteException {
        return 0;
    }

    @Override
    public int requestRunning(int requestId, String packageName, Bundle resourceInfo) throws RemoteException {
        return 0;
    }

    @Override
    public boolean call(String packageName, String apiName) throws RemoteException {
        String callingPackageName = packageName;
        Context context = AppContextHolder.getAppContext();
        if (context != null) {
            // The passed package name is only a fallback; the name the package manager gives for
            // the calling uid takes precedence, so limits are counted against that name.
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                callingPackageName = nameForUid;
            }
        }
        boolean isCallAllow = CallLimitGuard.getInstance().isCallAllowed(callingPackageName, apiName);
        return isCallAllow;
    }

    @Override
    public int getProcessPriority(String packageName) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            // Without an app context the fixed value 257 is returned and the uid is never looked
            // up.
            return 257;
        }
        int callingUid = Binder.getCallingUid();
        // Unlike call, packageName is not used here; the uid's name is passed on even when it is
        // null.
        String callingPackageName = context.getPackageManager().getNameForUid(callingUid);
        return MultiTaskUtil.getProcessPriority(context, callingPackageName);
    }
}
