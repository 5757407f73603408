/*
 * Stand-in for the device framework's user switch observer base.
 */
package com.huawei.android.app;

import android.os.RemoteException;

public class UserSwitchObserverEx {
    public void onUserSwitchComplete(int userId) throws RemoteException {
    }
}
