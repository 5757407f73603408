/*
 * Binder callback interface with one method, onResult, which carries a string back to the caller
 * of callDds. It follows the same Stub and Proxy pattern. The service holds a Proxy built from the
 * binder passed in callDds and calls onResult through it, and the client's Stub subclass receives
 * the string in its own process. Its default-implementation slot is separate from ICarAdapter's.
 */
package com.huawei.ids.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDdsCallBack extends IInterface {
    void onResult(String value) throws RemoteException;

    abstract class Stub extends Binder implements IDdsCallBack {
        private static final String DESCRIPTOR = "com.huawei.ids.adapter.IDdsCallBack";
        /**
         * Must match the literal code 1 used by both the Proxy and onTransact.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            this.attachInterface(this, "com.huawei.ids.adapter.IDdsCallBack");
        }

        /**
         * A null binder yields null and a same-process binder yields the object itself; any other
         * binder gets a new Proxy.
         */
        public static IDdsCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.ids.adapter.IDdsCallBack");
                return iin != null && iin instanceof IDdsCallBack ? (IDdsCallBack) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 checks the token, reads the single string and delivers it. The reply carries only
         * the no-exception header.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.ids.adapter.IDdsCallBack");
                    String _arg0 = data.readString();
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers an IBinder.INTERFACE_TRANSACTION query with the descriptor.
                case 1598968902:
                    reply.writeString("com.huawei.ids.adapter.IDdsCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The first non-null implementation wins. A later call, or a null argument, returns false.
         */
        public static boolean setDefaultImpl(IDdsCallBack impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDdsCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDdsCallBack {
            private IBinder mRemote;

            public static IDdsCallBack sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }


            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.ids.adapter.IDdsCallBack";
            }

            /**
             * Synchronous (flags 0), so the caller blocks until the receiver's onResult returns,
             * and readException rethrows any exception reported in the reply.
             */
            public void onResult(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.IDdsCallBack");
                    _data.writeString(value);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    getDefaultImpl().onResult(value);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * onResult ignores its value and asBinder returns null.
     */
    class Default implements IDdsCallBack {
        public void onResult(String value) throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
