/*
 * Wraps an Android IBinder as an IRemoteObj so it can pass through AndroidParams.
 */
package com.huawei.ids.core.local.common;

import android.os.IBinder;

/**
 * IRemoteObj 实现类
 *
 */
public class AndroidRemoteObj implements IRemoteObj {
    private IBinder iBinder;

    public AndroidRemoteObj(IBinder iBinder) {
        this.iBinder = iBinder;
    }

    public IBinder getIBinder() {
        return iBinder;
    }
}
