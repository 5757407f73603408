/*
 * Stand-in for the device framework's ActivityManagerEx. There is one user here; a process marked
 * foreground is only remembered, and user switch observers are kept but never called.
 */
package com.huawei.android.app;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

public class ActivityManagerEx {
    private static final java.util.Set<Integer> FOREGROUND_PIDS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static void setProcessForeground(IBinder token, int pid, boolean isForeground) throws RemoteException {
        if (isForeground) {
            FOREGROUND_PIDS.add(pid);
        } else {
            FOREGROUND_PIDS.remove(pid);
        }
    }

    public static int getCurrentUser() {
        // Gives the calling process's own user, not the foreground user the device framework
        // reports.
        return UserHandle.myUserId();
    }

    public static void registerUserSwitchObserver(UserSwitchObserverEx observer, String name) throws RemoteException {
    }
}
