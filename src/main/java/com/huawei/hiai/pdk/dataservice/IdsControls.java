/*
 * Carries the controls of a kv request across a binder: an encryption mode, a ttl, a row limit, a
 * paging cursor and extension JSON. The parcel constructor reads int, long, int, int and string in
 * exactly the order writeToParcel writes them, so changing one side without the other shifts every
 * later field.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of the controls of a kv request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsControls implements Parcelable {
    public static final Parcelable.Creator<IdsControls> CREATOR = new Parcelable.Creator<IdsControls>() {
        @Override
        public IdsControls createFromParcel(Parcel in) {
            return new IdsControls(in);
        }

        @Override
        public IdsControls[] newArray(int size) {
            return new IdsControls[size];
        }
    };

    private int encryptedMode;

    private long ttl;

    private int limit;

    private int nextCursor;

    private String extensionJson;

    protected IdsControls(Parcel in) {
        encryptedMode = in.readInt();
        // ttl is written and read as a long, so it takes eight bytes. Reading it with readInt
        // would misalign limit and every field after it.
        ttl = in.readLong();
        limit = in.readInt();
        nextCursor = in.readInt();
        extensionJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(encryptedMode);
        dest.writeLong(ttl);
        dest.writeInt(limit);
        dest.writeInt(nextCursor);
        dest.writeString(extensionJson);
    }
}
