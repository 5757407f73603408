package com.huawei.android.app;

import android.os.RemoteException;

/**
 * Stand-in for the device framework's user switch observer base.
 */
public class UserSwitchObserverEx {
    public void onUserSwitchComplete(int userId) throws RemoteException {
    }
}
