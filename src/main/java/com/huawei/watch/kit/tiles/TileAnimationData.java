/*
 * Parcelable description of a frame animation for one image view: a view id, a one-shot flag and
 * an ordered map of frame entries. It is written as view id, flag, entry count, then key and value
 * pairs.
 */
package com.huawei.watch.kit.tiles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Information parcel for card data animation
 *
 */
public class TileAnimationData implements Parcelable {
    /**
     * resource id of an imageview
     */
    private int viewId;

    /**
     * resource id of animation frames.
     */
    private LinkedHashMap<Integer, Integer> frames;

    /**
     * Whether the update only needs to be done once.
     */
    private boolean oneShot;

    private TileAnimationData(Parcel parcel) {
        if (parcel == null) {
            return;
        }
        this.viewId = parcel.readInt();
        this.oneShot = parcel.readBoolean();
        int size = parcel.readInt();
        // A count of zero, a negative count or one over 500 leaves frames null and reads no pairs.
        // writeToParcel writes 0 when frames is null or empty, so both of those round-trip to
        // null.
        if (size <= 0 || size > 500) {
            return;
        }
        frames = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            int duration = parcel.readInt();
            int frame = parcel.readInt();
            // The first int of each pair is the map key; a repeated key overwrites the earlier
            // value but keeps its original position, so the map can hold fewer entries than size.
            frames.put(duration, frame);
        }
    }

    @Override
    public String toString() {
        return "viewId: " + viewId + "list: " + frames + "isOneShot: " + oneShot;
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
        dest.writeInt(viewId);
        dest.writeBoolean(oneShot);
        if (frames == null || frames.size() == 0) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(frames.size());
        for (Map.Entry<Integer, Integer> m : frames.entrySet()) {
            dest.writeInt(m.getKey());
            dest.writeInt(m.getValue());
        }
    }

    public static final Creator<TileAnimationData> CREATOR = new Creator<TileAnimationData>() {
        @Override
        public TileAnimationData createFromParcel(Parcel parcel) {
            return new TileAnimationData(parcel);
        }

        @Override
        public TileAnimationData[] newArray(int size) {
            return new TileAnimationData[TileEntity.clamp(size)];
        }
    };
}
