/*
 * Defines the report calls a client sends to the report service, together with the binder code
 * that carries them. Proxy, on the calling side, writes the interface token, the arguments and a
 * presence flag for each nullable parcelable, runs a blocking transact and rethrows any remote
 * exception. Stub, extended on the service side, checks the token, reads the same layout back in
 * the same order and calls the matching abstract method. Both sides must agree on the descriptor,
 * the transaction codes and the argument order of every call. Origin and maintenance reports
 * travel as a plain map rather than as a Parcelable.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Binder contract IReportCore, written by hand in the layout aidl gives (Stub, Proxy).
 */
public interface IReportCore extends IInterface {
    /**
     * Returns the service's boolean answer, which is sent back as an int: 1 for true, 0 for false.
     */
    boolean onInterfaceBatchReport(List<String> eventIdList, String packageName, List<DInterfaceInfo> infos) throws RemoteException;

    void onInterfaceReport(String eventId, String packageName, DInterfaceInfo info) throws RemoteException;

    /**
     * Only the map inside info is sent, not the object, so the receiver always gets a fresh
     * DOriginInfo.
     */
    void onOriginDataReport(String eventId, DOriginInfo info) throws RemoteException;

    void onScheduleReport(String eventId, String packageName, DScheduleInfo info) throws RemoteException;

    void onMaintenanceReport(String eventId, DOriginInfo info) throws RemoteException;

    void onOperationReport(String eventId, String packageName, DOperationInfo info) throws RemoteException;

    void onMixedBuildInterfaceReport(DMixedBuildInterfaceInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IReportCore {
        /**
         * Every Proxy call writes this as its interface token, and enforceInterface in onTransact
         * checks it. It is also the key under which a local Stub registers itself.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.bigreport.IReportCore";

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so they run from 1 to 7. Proxy and
         * Stub must use the same number for each method, and reordering these lines changes which
         * method a given code reaches.
         */
        static final int TRANSACTION_onInterfaceBatchReport_1 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onInterfaceReport_2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onOriginDataReport_3 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onScheduleReport_4 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onMaintenanceReport_5 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onOperationReport_6 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onMixedBuildInterfaceReport_7 = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * attachInterface makes queryLocalInterface on this binder return this object, which lets
         * asInterface skip the Proxy within one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is a Stub in this
         * process. Any other binder is wrapped in a Proxy that sends every call through transact.
         */
        public static IReportCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IReportCore ? (IReportCore) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the switch, without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onInterfaceBatchReport_1: {
                    // enforceInterface consumes the token the proxy wrote, so the reads below must
                    // follow the proxy's write order exactly.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> arg0 = data.createStringArrayList();
                    String arg1 = data.readString();
                    List<DInterfaceInfo> arg2 = data.createTypedArrayList(DInterfaceInfo.CREATOR);
                    boolean result = onInterfaceBatchReport(arg0, arg1, arg2);
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0 after writeNoException, matching Proxy's
                    // readException followed by readInt.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onInterfaceReport_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // A zero flag means the caller passed null; only a nonzero flag is followed by
                    // the object's fields.
                    DInterfaceInfo arg2 = data.readInt() != 0 ? DInterfaceInfo.CREATOR.createFromParcel(data) : null;
                    onInterfaceReport(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOriginDataReport_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    // Always builds a DOriginInfo, even when the caller passed null, so the
                    // service method never receives a null info.
                    DOriginInfo arg1 = new DOriginInfo(readOriginInfo(data));
                    onOriginDataReport(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScheduleReport_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    DScheduleInfo arg2 = data.readInt() != 0 ? DScheduleInfo.CREATOR.createFromParcel(data) : null;
                    onScheduleReport(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMaintenanceReport_5: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    // Maintenance reports use the same map layout as origin-data reports; only the
                    // transaction code tells them apart.
                    DOriginInfo arg1 = new DOriginInfo(readOriginInfo(data));
                    onMaintenanceReport(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOperationReport_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    DOperationInfo arg2 = data.readInt() != 0 ? DOperationInfo.CREATOR.createFromParcel(data) : null;
                    onOperationReport(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMixedBuildInterfaceReport_7: {
                    data.enforceInterface(DESCRIPTOR);
                    // This call carries no event id or package name, only the flagged record.
                    DMixedBuildInterfaceInfo arg0 = data.readInt() != 0 ? DMixedBuildInterfaceInfo.CREATOR.createFromParcel(data) : null;
                    onMixedBuildInterfaceReport(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Fills a new LinkedHashMap, which keeps the entries in the order they were read from the
         * parcel. The class loader used is the one that loaded Stub.
         */
        static LinkedHashMap<String, String> readOriginInfo(Parcel parcel) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            parcel.readMap(map, Stub.class.getClassLoader());
            return map;
        }

        private static class Proxy implements IReportCore {
            /**
             * The remote binder that every call goes through; asBinder hands it back.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean onInterfaceBatchReport(List<String> eventIdList, String packageName, List<DInterfaceInfo> infos) throws RemoteException {
                // Each call takes two pooled parcels and returns both in finally, so they go back
                // to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The event id list and the info list are written as separate lists; nothing
                    // here checks that they have the same length.
                    data.writeStringList(eventIdList);
                    data.writeString(packageName);
                    data.writeTypedList(infos);
                    // Flags 0 makes this a two-way call, so the thread waits for the reply.
                    remote.transact(TRANSACTION_onInterfaceBatchReport_1, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, before any result
                    // is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInterfaceReport(String eventId, String packageName, DInterfaceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    data.writeString(packageName);
                    // The 1 or 0 written here is the presence flag that onTransact reads before
                    // deciding whether to call createFromParcel.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onInterfaceReport_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onOriginDataReport(String eventId, DOriginInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    // Only the map crosses the binder; a null info sends a null map.
                    data.writeMap(info != null ? info.getOriginInfo() : null);
                    remote.transact(TRANSACTION_onOriginDataReport_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScheduleReport(String eventId, String packageName, DScheduleInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    data.writeString(packageName);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onScheduleReport_4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMaintenanceReport(String eventId, DOriginInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    data.writeMap(info != null ? info.getOriginInfo() : null);
                    remote.transact(TRANSACTION_onMaintenanceReport_5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onOperationReport(String eventId, String packageName, DOperationInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    data.writeString(packageName);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onOperationReport_6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMixedBuildInterfaceReport(DMixedBuildInterfaceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same presence-flag scheme as the other parcelable calls, with the
                    // record as the only argument.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onMixedBuildInterfaceReport_7, data, reply, 0);
                    // A void call still reads the reply, so a remote exception reaches the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
