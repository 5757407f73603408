/*
 * Adapts a plain IDdsDataObserver to the Binder stub, so change notifications decoded by
 * Stub.onTransact are forwarded to it; SubscribeBuilder stores one of these in its values.
 */
package com.huawei.ids.sdk.dds;

import android.os.RemoteException;

import com.huawei.ids.sdk.utils.Logger;

/**
 * 监听者实现类
 */
public class DdsObserverBinderImpl extends IDdsDataObserverBinder.Stub {
    private static final String TAG = "DdsObserverBinderImpl";

    private IDdsDataObserver observer;

    public DdsObserverBinderImpl(IDdsDataObserver observer) {
        super();
        this.observer = observer;
    }

    @Override
    public void onChange(DdsChangedData ddsChangedData) throws RemoteException {
        if (observer == null) {
            Logger.error(TAG, "observer is null");
            return;
        }
        observer.onChange(ddsChangedData);
    }
}
