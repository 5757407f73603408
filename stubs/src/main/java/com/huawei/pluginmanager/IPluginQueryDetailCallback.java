/*
 * Stand-in for the platform plugin manager callback IPluginQueryDetailCallback, in the layout aidl gives (Stub, Proxy).
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

public interface IPluginQueryDetailCallback extends IInterface {
    void onResult(int retCode, List<CloudPluginDetailInfo> result) throws RemoteException;

    void onStatus(int id, int status, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IPluginQueryDetailCallback {
        private static final String DESCRIPTOR = "com.huawei.pluginmanager.IPluginQueryDetailCallback";

        static final int TRANSACTION_onResult_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStatus_2 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginQueryDetailCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPluginQueryDetailCallback ? (IPluginQueryDetailCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    List<CloudPluginDetailInfo> arg1 = data.createTypedArrayList(CloudPluginDetailInfo.CREATOR);
                    onResult(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStatus_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    String arg2 = data.readString();
                    onStatus(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPluginQueryDetailCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int retCode, List<CloudPluginDetailInfo> result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retCode);
                    data.writeTypedList(result);
                    remote.transact(TRANSACTION_onResult_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStatus(int id, int status, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(status);
                    data.writeString(errorMsg);
                    remote.transact(TRANSACTION_onStatus_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
