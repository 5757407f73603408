/*
 * Binder stub for the tile adapter interface: the tile host calls transaction code 1, and
 * onTransact unpacks its arguments and forwards them to onTileStatus, which TileAbility's binder
 * implements.
 */
package com.huawei.watch.kit.tiles;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card adapter Stub
 *
 */
public interface TileAdapter extends IInterface {
    abstract class TileAdapterStub extends Binder implements TileAdapter {
        public TileAdapterStub() {
            this.attachInterface(this, "com.huawei.watch.kit.tiles.TileAdapter");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Replies to the standard interface query with the same descriptor attached in the
            // constructor.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.huawei.watch.kit.tiles.TileAdapter");
                return true;
            }

            case 1: {
                data.enforceInterface("com.huawei.watch.kit.tiles.TileAdapter");
                int position = data.readInt();
                // A leading nonzero int flags that a status follows, which TileStatus.CREATOR
                // reads as its enum name; a zero flag yields a null status.
                TileStatus status = data.readInt() != 0 ? TileStatus.CREATOR.createFromParcel(data) : null;
                IBinder manager = data.readStrongBinder();
                // The caller fixes the order: position, status flag and status, manager binder,
                // then visibility as an int where any nonzero value means true.
                boolean visible = data.readInt() != 0;
                this.onTileStatus(position, status, manager, visible);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder() {
            return this;
        }
    }

    /**
     * Card status configuration interface.
     *
     * @param position Current card location
     * @param status Current card status
     * @param manager Bridge interface of card data management service
     * @param visible Whether the card is visible
     */
    void onTileStatus(int position, TileStatus status, IBinder manager, boolean visible) throws RemoteException;
}
