/*
 * Defines a binder contract that hands out per-engine ITranslationPluginInterface binders by
 * engine name and releases them by the same name, using the same Stub and Proxy pattern as the
 * engine interface. getInterface sends the name and gets back the engine's binder in the reply,
 * which Proxy wraps with the engine interface's asInterface; releaseInterface sends only the name.
 * Both calls are synchronous transactions, so the caller blocks until the service method returns.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The translation plugin's binder (393216): one ITranslationPluginInterface per engine name.
 */
public interface ITranslationPluginService extends IInterface {
    ITranslationPluginInterface getInterface(String engineName) throws RemoteException;

    void releaseInterface(String engineName) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationPluginService {
        /**
         * Differs from the engine interface's descriptor, so enforceInterface keeps a service
         * transaction from being accepted by an engine Stub and the other way round.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginService";

        static final int TRANSACTION_getInterface = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_releaseInterface = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null, a binder attached in this process under DESCRIPTOR gives the
         * service object itself, and any other binder gives a Proxy.
         */
        public static ITranslationPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITranslationPluginService ? (ITranslationPluginService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    String engineName = data.readString();
                    ITranslationPluginInterface result = this.getInterface(engineName);
                    reply.writeNoException();
                    // A null engine from the implementation is sent as a null binder, which
                    // Proxy's asInterface turns back into null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_releaseInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    String engineName = data.readString();
                    this.releaseInterface(engineName);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITranslationPluginService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ITranslationPluginInterface getInterface(String engineName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineName);
                    mRemote.transact(Stub.TRANSACTION_getInterface, data, reply, 0);
                    reply.readException();
                    // The engine binder is wrapped by
                    // ITranslationPluginInterface.Stub.asInterface, so in the same process it is
                    // the engine object itself, otherwise an engine Proxy.
                    return ITranslationPluginInterface.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseInterface(String engineName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineName);
                    // Returns once the service's releaseInterface has finished, or rethrows
                    // through readException what it threw.
                    mRemote.transact(Stub.TRANSACTION_releaseInterface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
