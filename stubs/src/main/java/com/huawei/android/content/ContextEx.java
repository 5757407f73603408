/*
 * Stand-in for the device framework's ContextEx: with one user, the calls hand on to the stock
 * Context.
 */
package com.huawei.android.content;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.UserHandle;

public class ContextEx {
    public static boolean bindServiceAsUser(Context context, Intent intent, ServiceConnection connection, int flags,
        UserHandle user) {
        // The user handle is ignored, so the service binds as the calling user.
        return context.bindService(intent, connection, flags);
    }

    public static Context createPackageContextAsUser(Context context, String packageName, int flags, UserHandle user)
        throws PackageManager.NameNotFoundException {
        return context.createPackageContext(packageName, flags);
    }
}
