/*
 * Parcelable tile content sent to the tile manager: a Bundle of component data plus an optional
 * list of TileAnimationData. It is written as the bundle, a count, then each animation's own
 * fields. clamp bounds array sizes for this class's creator and for TileAnimationData and
 * TileStatus.
 */
package com.huawei.watch.kit.tiles;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import watchkit.core.utils.logging.impl.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Card data entity class.
 *
 */
public class TileEntity implements Parcelable {
    private Bundle tileComponent;

    /**
     * Animation data list.
     */
    private List<TileAnimationData> animationDataList;

    @Override
    public String toString() {
        return "TileEntity{mTileComponent=" + tileComponent + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        dest.writeBundle(this.tileComponent);
        if (this.animationDataList == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(animationDataList.size());
            for (TileAnimationData data : animationDataList) {
                data.writeToParcel(dest, flags);
            }
        }
    }

    public static final Creator<TileEntity> CREATOR = new Creator<TileEntity>() {
        @Override
        public TileEntity createFromParcel(Parcel source) {
            return new TileEntity(source);
        }

        @Override
        public TileEntity[] newArray(int size) {
            return new TileEntity[clamp(size)];
        }
    };

    private TileEntity(Parcel in) {
        if (in == null) {
            Logger.warn("StartDataParcel", "StartDataParcel para in is null.");
            return;
        }
        // The class's own loader is used so custom Parcelable values inside the bundle can be
        // resolved when it is unparcelled.
        this.tileComponent = in.readBundle(this.getClass().getClassLoader());
        int size = in.readInt();
        // Only counts from 1 to 100 produce a list; anything else, including the 0 written for a
        // null list, leaves animationDataList null.
        if (size <= 0 || size > 100) {
            return;
        }
        animationDataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TileAnimationData animationData = TileAnimationData.CREATOR.createFromParcel(in);
            animationDataList.add(animationData);
        }
    }

    /**
     * Maps sizes into 1 to 65535: clamp(0) and clamp(-5) give 1, clamp(70000) gives 65535, and
     * clamp(40) gives 40.
     */
    public static int clamp(int size) {
        if (size > 65535) {
            return 65535;
        } else if (size <= 0) {
            return 1;
        }
        return size;
    }
}
