package com.huawei.watch.kit.tiles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card status to be used to indicate different states of the card
 *
 */
public enum TileStatus implements Parcelable {
    /**
     * Card preparation status code
     */
    TILE_PREPARE,

    /**
     * Code referenced at the selected status of the card
     */
    TILE_SELECTED,

    /**
     * Card hidden status code
     */
    TILE_HIDE,

    /**
     * Card update status code
     */
    TILE_UPDATE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            // Written by name rather than ordinal, so reordering constants keeps the format, but
            // renaming one breaks it.
            dest.writeString(name());
        }
    }

    public static final Creator<TileStatus> CREATOR = new Creator<TileStatus>() {
        @Override
        public TileStatus createFromParcel(Parcel source) {
            // A null parcel is read as TILE_UPDATE.
            if (source == null) {
                return TileStatus.TILE_UPDATE;
            }
            String n = source.readString();
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one.
            return valueOf(n);
        }

        @Override
        public TileStatus[] newArray(int size) {
            return new TileStatus[TileEntity.clamp(size)];
        }
    };
}
