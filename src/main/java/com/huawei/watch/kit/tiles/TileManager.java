/*
 * Binder interface through which a tile ability pushes updated tile data to the tile manager.
 * asInterface returns the local object when the binder lives in this process. Otherwise it wraps
 * the binder in a proxy whose notifyTileUpdate marshals the call as transaction 1.
 */
package com.huawei.watch.kit.tiles;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card management service Stub
 *
 */
public interface TileManager extends IInterface {
    abstract class TileManagerStub extends Binder implements TileManager {
        public static TileManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iface = obj.queryLocalInterface("com.huawei.watch.kit.tiles.TileManager");
                return (iface != null && iface instanceof TileManager)
                        ? (TileManager) iface
                        : new TileManagerProxy(obj);
            }
        }

        public static TileManager getDefaultImpl() {
            return TileManagerProxy.sDefaultTileManager;
        }

        private static class TileManagerProxy implements TileManager {
            private IBinder remote;

            public static TileManager sDefaultTileManager;

            TileManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyTileUpdate(TileEntity tileEntity, int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.watch.kit.tiles.TileManager");
                    // The 1 or 0 flag tells the receiver whether a TileEntity follows, mirroring
                    // how TileAdapter reads its status argument.
                    if (tileEntity != null) {
                        data.writeInt(1);
                        tileEntity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(position);
                    boolean status = remote.transact(1, data, reply, 0);
                    // When transact reports failure and a default implementation has been set, the
                    // call is handed to it and the reply is not read.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyTileUpdate(tileEntity, position);
                        return;
                    }
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels came from the obtain pool and go back on every path, including
                    // the early return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Tile data update notification port
     *
     * @param tileEntity tile data packaging container
     * @param position tile position
     */
    void notifyTileUpdate(TileEntity tileEntity, int position) throws RemoteException;
}
