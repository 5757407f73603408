/*
 * Defines a task lifecycle over binder: checkSupport returns a Bundle, while prepare, process,
 * release and stop each take a config Bundle and a result callback. The Proxy parcels the config
 * behind a 1/0 presence marker, appends the callback's binder, sends the call synchronously and
 * reads only the exception header for the four void calls. The Stub's onTransact reverses that
 * layout and hands the callback to the implementation as an IAiResultCallback. Because the four
 * void calls put no value in the reply, any output they produce can only travel back through the
 * callback.
 */
package com.huawei.hiai.pdk.distributed.task;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;

/**
 * Binder contract ITaskCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface ITaskCore extends IInterface {
    /**
     * This is the only call whose reply carries data. A null Bundle from the service comes back as
     * null.
     */
    Bundle checkSupport(Bundle config) throws RemoteException;

    /**
     * The callback crosses as a binder. A null callback is written as a null binder and reaches
     * the service as null, because asInterface returns null for it.
     */
    void prepare(Bundle config, IAiResultCallback callback) throws RemoteException;

    void process(Bundle config, IAiResultCallback callback) throws RemoteException;

    void release(Bundle config, IAiResultCallback callback) throws RemoteException;

    void stop(Bundle config, IAiResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITaskCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.task.ITaskCore";

        /**
         * The five codes are consecutive offsets from FIRST_CALL_TRANSACTION, and the Proxy and
         * onTransact must use the same ones.
         */
        static final int TRANSACTION_checkSupport_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_prepare_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_process_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_release_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stop_5 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface can find it within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITaskCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Returns the Stub itself in-process, which makes calls direct with no parcelling.
            // Otherwise it wraps the binder in a Proxy.
            return iin instanceof ITaskCore ? (ITaskCore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A descriptor query is answered at once, with no interface token to enforce.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_checkSupport_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 marker means the caller passed a null config, so checkSupport must
                    // accept null.
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = checkSupport(arg0);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Written only after the 1 marker, matching the Proxy's readInt check
                        // before it creates the Bundle.
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_prepare_2: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The callback binder read here belongs to the caller. Out of process,
                    // asInterface wraps it in a proxy, so each callback call becomes a binder call
                    // back into the caller.
                    IAiResultCallback arg1 = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    prepare(arg0, arg1);
                    // Only the no-exception header is written. The caller's transact returns once
                    // prepare has returned here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_process_3: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IAiResultCallback arg1 = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    process(arg0, arg1);
                    // Same as prepare: the config, then the callback, then an empty reply apart
                    // from the header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release_4: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IAiResultCallback arg1 = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    // Reads the same layout as the other callback calls, so all four void calls
                    // must keep the Bundle-then-binder order.
                    release(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop_5: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IAiResultCallback arg1 = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    // Like the other void calls, the reply carries only the header.
                    stop(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITaskCore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle checkSupport(Bundle config) throws RemoteException {
                // Parcels are taken from the pool here and always recycled in finally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a 1 marker and then the Bundle, or a 0 marker alone for null. The
                    // Stub reads the marker first to decide.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_checkSupport_1, data, reply, 0);
                    reply.readException();
                    // Reads the marker, then the Bundle, mirroring the Stub's write at the other
                    // end.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void prepare(Bundle config, IAiResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Only the callback's binder is sent. A null callback is written as a null
                    // binder rather than failing here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags of 0 make this call synchronous, so this thread waits until the
                    // service's prepare returns.
                    remote.transact(TRANSACTION_prepare_2, data, reply, 0);
                    // Rethrows any exception the service reported. There is no result to read
                    // after it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void process(Bundle config, IAiResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Synchronous like prepare. Any result from process comes only through the
                    // callback.
                    remote.transact(TRANSACTION_process_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release(Bundle config, IAiResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Same layout and blocking behaviour as prepare, using the release code.
                    remote.transact(TRANSACTION_release_4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(Bundle config, IAiResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Same layout and blocking behaviour as prepare, using the stop code.
                    remote.transact(TRANSACTION_stop_5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
