/*
 * Parcelable request carrying a mode int plus package name, action, data and extra strings.
 * writeToParcel serializes them in that fixed order, and the Parcel constructor reads them back in
 * the same order.
 */
package com.huawei.watch.kit.hiwear.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import watchkit.core.utils.logging.impl.Logger;

public class StartDataParcel implements Parcelable {
    private int mode;
    private String packageName;
    private String action;
    private String data;
    /**
     * Stays an empty string only for an object built from a null parcel; a parcel read overwrites
     * it with whatever string was written, possibly null.
     */
    private String extra = "";

    public static final Parcelable.Creator<StartDataParcel> CREATOR = new Parcelable.Creator<StartDataParcel>() {
        public StartDataParcel createFromParcel(Parcel in) {
            return new StartDataParcel(in);
        }

        public StartDataParcel[] newArray(int size) {
            // Unlike the other creators here, an out-of-range size below 0 or above 65535 returns
            // null rather than an array.
            if (size < 0 || size > 65535) {
                return null;
            }
            return new StartDataParcel[size];
        }
    };

    protected StartDataParcel(Parcel in) {
        if (in == null) {
            Logger.warn("StartDataParcel", "StartDataParcel para in is null.");
            return;
        }
        this.mode = in.readInt();
        this.packageName = in.readString();
        this.action = in.readString();
        this.data = in.readString();
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger.warn("StartDataParcel", "writeToParcel para dest is null.");
            return;
        }
        dest.writeInt(this.mode);
        dest.writeString(this.packageName);
        dest.writeString(this.action);
        dest.writeString(this.data);
        dest.writeString(this.extra);
    }
}
