/*
 * Parcelable set of control values sent to the provider inside KvRequestData. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and CREATOR uses that
 * constructor to rebuild instances on the receiving side.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * KV控制指令
 *
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KvControls implements Parcelable {
    private int encryptedMode;
    /**
     * Builder-created instances keep ttl at 0 unless ttl is set explicitly.
     */
    @Builder.Default
    private long ttl = 0L;
    private int limit;
    private int nextCursor;
    private String extensionJson;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, long, int, int, String. Changing it without changing the Parcel
        // constructor shifts every later field on read.
        dest.writeInt(this.encryptedMode);
        dest.writeLong(this.ttl);
        dest.writeInt(this.limit);
        dest.writeInt(this.nextCursor);
        dest.writeString(this.extensionJson);
    }

    protected KvControls(Parcel in) {
        this.encryptedMode = in.readInt();
        this.ttl = in.readLong();
        this.limit = in.readInt();
        this.nextCursor = in.readInt();
        this.extensionJson = in.readString();
    }

    public static final Creator<KvControls> CREATOR = new Creator<KvControls>() {
        @Override
        public KvControls createFromParcel(Parcel source) {
            return new KvControls(source);
        }

        @Override
        public KvControls[] newArray(int size) {
            return new KvControls[size];
        }
    };
}
