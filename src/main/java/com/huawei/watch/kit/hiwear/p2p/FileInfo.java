/*
 * Parcelable carrier for a file's name, timestamp, size and byte content. writeToParcel and the
 * Parcel constructor must keep the same field order (name string, timestamp long, size long, then
 * the byte array), or reads shift onto the wrong fields.
 */
package com.huawei.watch.kit.hiwear.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import watchkit.core.utils.logging.impl.Logger;

import java.util.Objects;

public class FileInfo implements Parcelable {
    private String name;
    private long timestamp;
    private long size;
    private byte[] bts;

    public static final Parcelable.Creator<com.huawei.watch.kit.hiwear.p2p.FileInfo> CREATOR = new Parcelable.Creator<com.huawei.watch.kit.hiwear.p2p.FileInfo>() {
        @Override
        public com.huawei.watch.kit.hiwear.p2p.FileInfo createFromParcel(Parcel source) {
            return new com.huawei.watch.kit.hiwear.p2p.FileInfo(source);
        }

        @Override
        public com.huawei.watch.kit.hiwear.p2p.FileInfo[] newArray(int size) {
            // A requested length below zero or above 65535 yields a one-element array, so
            // newArray(-3) gives length 1 while newArray(100) gives length 100.
            if (size < 0 || size > 65535) {
                return new com.huawei.watch.kit.hiwear.p2p.FileInfo[1];
            }
            return new com.huawei.watch.kit.hiwear.p2p.FileInfo[size];
        }
    };

    public FileInfo(Parcel info) {
        Objects.requireNonNull(info, "info couldn't be null!");
        this.name = info.readString();
        this.timestamp = info.readLong();
        this.size = info.readLong();
        // The bytes are read with the length written alongside them, whatever size says.
        this.bts = info.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is logged and nothing is written.
        if (dest == null) {
            Logger.warn("FileInfo", "writeToParcel para dest is null.");
            return;
        }
        dest.writeString(this.name);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.size);
        dest.writeByteArray(this.bts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No-argument constructor leaves name and bts null and both longs zero.
     */
    public FileInfo() {
    }
}
