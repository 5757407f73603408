/*
 * Declares the binder contract a client uses to read the distributed data service's API version.
 * Stub.asInterface turns an IBinder into either the local implementation or a Proxy. The Proxy
 * sends getVersion as transaction 1, and Stub.onTransact reads it on the serving side. Both ends
 * must share DESCRIPTOR and the transaction code, because the token the Proxy writes is checked by
 * enforceInterface on the Stub.
 */
package galnorix.galnorix.galnorix.hiaia.hiaic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the system distributed data service, as KvManagerFactory asks it for its API
 * version. The service's other calls (100 create manager, 101 death registration) are sent as raw
 * transactions by KvManagerFactory.
 */
public interface DistributedDataService extends IInterface {
    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements DistributedDataService {
        /**
         * The Proxy writes this interface token first in every request, and the Stub checks it on
         * receipt. If the two ends disagree, enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.IDistributedDataService";
        static final int TRANSACTION_getVersion = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DistributedDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder that lives in this process yields its own object, so calls skip
            // marshalling. Any other binder is wrapped in a Proxy.
            return iin instanceof DistributedDataService ? (DistributedDataService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getVersion) {
                data.enforceInterface(DESCRIPTOR);
                int version = getVersion();
                // writeNoException must come before the result, because the Proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            }
            // INTERFACE_TRANSACTION is the system's query for a binder's descriptor, and answering
            // it lets callers identify this binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DistributedDataService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
