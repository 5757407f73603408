/*
 * Defines a Binder IPC interface of six calls with the usual Stub and Proxy pair. On the client
 * side, the Proxy writes the interface token and the arguments into a Parcel and transacts with a
 * fixed code. In the serving process, the Stub checks the token, reads the arguments back in the
 * same order, calls the local implementation and writes the result. asInterface hands back the
 * local object directly when caller and service share a process, and otherwise wraps the binder in
 * a Proxy. A process-wide default implementation is called instead when a transaction returns
 * false.
 */
package com.huawei.ids.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICarAdapter extends IInterface {
    /**
     * 复制资源
     */
    void copyRes(String srcPath, String destPath) throws RemoteException;

    /**
     * 调用dds
     */
    String callDds(String jsonStr, String pkgName, IDdsCallBack callBack) throws RemoteException;

    /**
     * The Proxy rebuilds the list with createStringArrayList, so a null list written by the
     * service arrives as null.
     */
    List<String> getDdsStoreIds() throws RemoteException;

    /**
     * Carried over Binder as an int: 1 for true, 0 for false.
     */
    boolean isDdsKvManagerExist() throws RemoteException;

    String getHwUid() throws RemoteException;

    String getAuthInfo() throws RemoteException;

    /**
     * Server-side base class. A subclass implements the six methods, and the Stub object itself is
     * the binder handed to clients.
     */
    abstract class Stub extends Binder implements ICarAdapter {
        private static final String DESCRIPTOR = "com.huawei.ids.adapter.ICarAdapter";
        /**
         * The Proxy and onTransact use the literal codes 1 to 6, which must stay equal to these
         * constants.
         */
        static final int TRANSACTION_copyRes = 1;
        static final int TRANSACTION_callDds = 2;
        static final int TRANSACTION_getDdsStoreIds = 3;
        static final int TRANSACTION_isDdsKvManagerExist = 4;
        static final int TRANSACTION_getHwUid = 5;
        static final int TRANSACTION_getAuthInfo = 6;

        /**
         * Registers this object under the descriptor, so queryLocalInterface on it returns the
         * object itself; that is what lets asInterface skip the Proxy within one process.
         */
        public Stub() {
            this.attachInterface(this, "com.huawei.ids.adapter.ICarAdapter");
        }

        /**
         * A null binder yields null, and an in-process binder yields the implementation itself, so
         * calls are not marshalled. Any other binder gets a new Proxy on every call.
         */
        public static ICarAdapter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.ids.adapter.ICarAdapter");
                return iin != null && iin instanceof ICarAdapter ? (ICarAdapter) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by transaction code. enforceInterface rejects a Parcel whose leading token is
         * not this descriptor. writeNoException must come before the result, because the Proxy
         * reads the exception header first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    String srcPath = data.readString();
                    String destPath = data.readString();
                    this.copyRes(srcPath, destPath);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    // The arguments are read in the order the Proxy wrote them: two strings, then
                    // the callback binder. asInterface turns the binder into a local callback or a
                    // Proxy back to the caller, and a null binder stays null.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    IDdsCallBack _arg2 = com.huawei.ids.adapter.IDdsCallBack.Stub.asInterface(data.readStrongBinder());
                    String callResult = this.callDds(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(callResult);
                    return true;
                case 3:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    List<String> storeIds = this.getDdsStoreIds();
                    reply.writeNoException();
                    reply.writeStringList(storeIds);
                    return true;
                case 4:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    boolean isDdsKvManagerExist = this.isDdsKvManagerExist();
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and the Proxy reads any non-zero int as true.
                    reply.writeInt(isDdsKvManagerExist ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    String hwUid = this.getHwUid();
                    reply.writeNoException();
                    reply.writeString(hwUid);
                    return true;
                case 6:
                    data.enforceInterface("com.huawei.ids.adapter.ICarAdapter");
                    String authInfo = this.getAuthInfo();
                    reply.writeNoException();
                    reply.writeString(authInfo);
                    return true;
                // This is the value of IBinder.INTERFACE_TRANSACTION. It answers a descriptor
                // query with the interface name and does not check a token.
                case 1598968902:
                    reply.writeString("com.huawei.ids.adapter.ICarAdapter");
                    return true;
                // Codes not listed here fall through to Binder's own handling, which returns false
                // for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is kept. A later call, or a null argument,
         * returns false and leaves the stored one unchanged.
         */
        public static boolean setDefaultImpl(ICarAdapter impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ICarAdapter getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client-side implementation that marshals each call over mRemote.
         */
        private static class Proxy implements ICarAdapter {
            private IBinder mRemote;
            /**
             * Shared by every Proxy instance and set only through Stub.setDefaultImpl.
             */
            public static ICarAdapter sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.ids.adapter.ICarAdapter";
            }

            /**
             * Each call obtains two Parcels and recycles both in finally. This happens on every
             * path, including the default-implementation path and a thrown exception.
             */
            public void copyRes(String srcPath, String destPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    _data.writeString(srcPath);
                    _data.writeString(destPath);
                    // Flags 0 make this a synchronous call that waits for the reply.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // If the remote handled the code, or no default is set, readException rethrows
                    // any exception the service wrote. The default runs locally only when the code
                    // went unhandled and a default exists.
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    getDefaultImpl().copyRes(srcPath, destPath);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the two strings in parameter order, followed by the callback's binder or
             * null. The Stub receives these as its first, second and third arguments.
             */
            public String callDds(String operate, String jsonStr, com.huawei.ids.adapter.IDdsCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    _data.writeString(operate);
                    _data.writeString(jsonStr);
                    // Passing the callback's own binder lets the service call onResult back into
                    // this process.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    // When transact returns false and a default exists, the default's result
                    // replaces the remote one. Otherwise the reply is checked for an exception
                    // before the string is read.
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().callDds(operate, jsonStr, callBack);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public List<String> getDdsStoreIds() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List<String> _result;
                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getDdsStoreIds();
                        return _result;
                    }

                    _reply.readException();
                    // Returns null when the service wrote a null list, and an empty list when it
                    // wrote an empty one.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean isDdsKvManagerExist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().isDdsKvManagerExist();
                        return _result;
                    }

                    _reply.readException();
                    // Reverses the 1/0 encoding written by onTransact.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getHwUid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getHwUid();
                        return _result;
                    }

                    _reply.readException();
                    // Read only after readException has confirmed that the service returned
                    // normally; a null string from the service stays null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getAuthInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.huawei.ids.adapter.ICarAdapter");
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getAuthInfo();
                        return _result;
                    }

                    _reply.readException();
                    // Same order as getHwUid: exception header first, then the string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Every method does nothing and returns null or false, and asBinder returns null.
     */
    class Default implements ICarAdapter {
        public void copyRes(String srcPath, String destPath) throws RemoteException {

        }

        public String callDds(String operate, String jsonStr, com.huawei.ids.adapter.IDdsCallBack callBack) throws RemoteException {
            return null;
        }

        public List<String> getDdsStoreIds() throws RemoteException {
            return null;
        }

        @Override
        public boolean isDdsKvManagerExist() throws RemoteException {
            return false;
        }

        @Override
        public String getHwUid() throws RemoteException {
            return null;
        }

        @Override
        public String getAuthInfo() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
