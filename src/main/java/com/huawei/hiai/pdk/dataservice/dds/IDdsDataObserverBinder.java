/*
 * Defines a binder callback that hands DdsChangedData to an observer, in the three usual AIDL
 * parts. Stub.asInterface turns an IBinder into this interface: in another process that is a
 * Proxy, whose onChange writes the token, a presence flag and the data, then makes a blocking
 * transaction. On the receiving side Stub.onTransact checks the token, reads the flag and the data
 * in the same order, and calls the subclass's onChange. Proxy.sDefaultImpl is one static fallback
 * shared by every Proxy. It is set through Stub.setDefaultImpl and used when a transaction returns
 * false, and Default is a no-op implementation.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 封装对外注册监听类
 */
public interface IDdsDataObserverBinder extends IInterface {
    /**
     * OnChange
     *
     * @param ddsChangedData ddsChangedData
     * @throws RemoteException RemoteException
     */
    void onChange(DdsChangedData ddsChangedData) throws RemoteException;

    /**
     * Stub
     */
    abstract class Stub extends Binder implements IDdsDataObserverBinder {
        /**
         * Both ends must use the same descriptor. enforceInterface compares it against the token
         * the Proxy writes.
         */
        private static final String DESCRIPTOR =
            "com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder";

        /**
         * onChange 事务码
         */
        static final int TRANSACTION_onChange = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * getDefaultImpl
         *
         * @return 默认实现
         */
        public static IDdsDataObserverBinder getDefaultImpl() {
            // Reads the static field kept on Proxy, so every Stub and Proxy sees the same value.
            // It stays null until setDefaultImpl succeeds.
            return Proxy.sDefaultImpl;
        }

        /**
         * setDefaultImpl
         *
         * @param impl impl
         * @return true false
         */
        public static boolean setDefaultImpl(IDdsDataObserverBinder impl) {
            // The default can be set only once and only to a non-null value. Later calls return
            // false and leave it unchanged.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Stub
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can return it
            // directly in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj 对象
         * @return IDdsDataObserverBinder 监听类
         */
        public static IDdsDataObserverBinder asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives a null interface rather than a Proxy.
                return null;
            }
            // In the same process the local object is returned as is. Otherwise calls go through a
            // Proxy over the IBinder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check means a local object attached under this descriptor that does
            // not implement this interface falls through to a Proxy.
            if ((iin != null) && (iin instanceof IDdsDataObserverBinder)) {
                return ((IDdsDataObserverBinder) iin);
            }
            // A new Proxy is created on each call; no proxy is cached per binder.
            return new Proxy(obj);
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // A Stub is itself the Binder, so it returns this.
            return this;
        }

        /**
         * onTransact
         *
         * @param code    int 参数
         * @param data    Parcel 指定队列
         * @param reply   Parcel 指定队列
         * @param flags   int 标记
         * @return onTransact
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // Answers a descriptor query from the other side with DESCRIPTOR, without calling
                // onChange.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onChange: {
                    // Rejects a transaction whose interface token does not match DESCRIPTOR before
                    // any payload is read.
                    data.enforceInterface(DESCRIPTOR);
                    DdsChangedData changedData;
                    // The leading int says whether a DdsChangedData follows. A 0 means onChange
                    // receives null.
                    if ((0 != data.readInt())) {
                        // CREATOR rebuilds the object by reading its fields from the same parcel,
                        // right after the flag.
                        changedData = DdsChangedData.CREATOR.createFromParcel(data);
                    } else {
                        changedData = null;
                    }
                    // onChange runs before the reply is written, so the Proxy's blocking transact
                    // returns only after onChange has finished.
                    this.onChange(changedData);
                    // Tells the caller the call completed; the Proxy's readException expects this.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder.onTransact, so unknown codes are not handled
                    // here.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Proxy
         */
        private static class Proxy implements IDdsDataObserverBinder {
            /**
             * sDefaultImpl
             */
            public static IDdsDataObserverBinder sDefaultImpl;

            /**
             * mRemote
             */
            private IBinder mRemote;

            /**
             * Proxy
             *
             * @param remote IBinder
             */
            Proxy(IBinder remote) {
                // The remote binder is kept for the proxy's lifetime and used for every
                // transaction.
                mRemote = remote;
            }

            /**
             * asBinder
             *
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing it on hands over the
                // underlying connection.
                return mRemote;
            }

            /**
             * getInterfaceDescriptor
             *
             * @return getInterfaceDescriptor
             */
            public String getInterfaceDescriptor() {
                // Answers locally from the constant; no transaction is made.
                return DESCRIPTOR;
            }

            /**
             * OnChange
             *
             * @param ddsChangedData ddsChangedData
             * @throws RemoteException RemoteException
             */
            @Override
            public void onChange(DdsChangedData ddsChangedData) throws RemoteException {
                // Both parcels are taken from the pool and returned in the finally block on every
                // path, including the fallback and exception paths.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1 or 0 presence flag that onTransact reads back before the data.
                    if (ddsChangedData != null) {
                        data.writeInt(1);
                        ddsChangedData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call: the thread blocks until onTransact on the
                    // other side returns and the reply is filled.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onChange, data, reply, 0);
                    // If the transaction reports failure and a default was registered, the call
                    // goes to that default and the reply is not read.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChange(ddsChangedData);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Default
     */
    class Default implements IDdsDataObserverBinder {
        /**
         * asBinder
         *
         * @return null
         */
        @Override
        public IBinder asBinder() {
            // Default has no binder, so it cannot be sent across processes. Its onChange does
            // nothing.
            return null;
        }

        /**
         * OnChange
         *
         * @param ddsChangedData ddsChangedData
         * @throws RemoteException RemoteException
         */
        @Override
        public void onChange(DdsChangedData ddsChangedData) throws RemoteException {

        }
    }
}
