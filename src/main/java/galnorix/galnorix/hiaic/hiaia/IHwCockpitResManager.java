/*
 * Client-side binder plumbing for a remote interface with one call, notifyEvent. Stub.asInterface
 * turns an IBinder into an IHwCockpitResManager. It returns the local object when the binder
 * answers to this descriptor in the same process, and otherwise a proxy. The proxy marshals each
 * call into a parcel and sends it as a binder transaction.
 */
package galnorix.galnorix.hiaic.hiaia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IHwCockpitResManager
 */
public interface IHwCockpitResManager extends IInterface {
    /**
     * notifyEvent
     *
     * @param eventType eventType
     * @param eventInfo eventInfo
     */
    void notifyEvent(int eventType, String eventInfo) throws RemoteException;

    abstract class Stub extends Binder implements IHwCockpitResManager {
        private static class Proxy2 implements IHwCockpitResManager {
            private IBinder remote;

            /**
             * constructor
             */
            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyEvent(int eventType, String eventInfo) throws RemoteException {
                // Both parcels come from the pool and are returned to it in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token, transaction code 5 and the argument order (int, then
                    // string) must match what the service side expects.
                    data.writeInterfaceToken("com.huawei.hosauto.crm.IHwCockpitResManager");
                    data.writeInt(eventType);
                    data.writeString(eventInfo);
                    remote.transact(5, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IHwCockpitResManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A null binder gives null. A same-process object registered under this descriptor is
            // returned as it is, without a proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.huawei.hosauto.crm.IHwCockpitResManager");
            if (localInterface != null && localInterface instanceof IHwCockpitResManager) {
                return (IHwCockpitResManager) localInterface;
            }
            return new Proxy2(iBinder);
        }
    }
}
