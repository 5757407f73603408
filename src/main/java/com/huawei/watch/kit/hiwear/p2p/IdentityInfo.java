/*
 * Parcelable pair of a name and a token string, written and read in that order, so a parcel
 * produced by writeToParcel rebuilds the same pair through the Parcel constructor.
 */
package com.huawei.watch.kit.hiwear.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import watchkit.core.utils.logging.impl.Logger;

public class IdentityInfo implements Parcelable {
    private String name;
    private String token;

    public static final Parcelable.Creator<com.huawei.watch.kit.hiwear.p2p.IdentityInfo> CREATOR = new Parcelable.Creator<com.huawei.watch.kit.hiwear.p2p.IdentityInfo>() {
        @Override
        public com.huawei.watch.kit.hiwear.p2p.IdentityInfo createFromParcel(Parcel source) {
            return new com.huawei.watch.kit.hiwear.p2p.IdentityInfo(source);
        }

        @Override
        public com.huawei.watch.kit.hiwear.p2p.IdentityInfo[] newArray(int size) {
            // Sizes outside 0 to 65535 get a one-element array, so newArray(70000) returns length
            // 1.
            if (size < 0 || size > 65535) {
                return new com.huawei.watch.kit.hiwear.p2p.IdentityInfo[1];
            }
            return new com.huawei.watch.kit.hiwear.p2p.IdentityInfo[size];
        }
    };

    public IdentityInfo(Parcel info) {
        // Reads name first and token second, matching the write order below; Java evaluates the
        // arguments left to right, which fixes this order.
        this(info.readString(), info.readString());
    }

    public IdentityInfo(String name, String token) {
        this.name = name;
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger.warn("IdentityInfo", "writeToParcel para dest is null.");
            return;
        }
        dest.writeString(this.name);
        dest.writeString(this.token);
    }
}
