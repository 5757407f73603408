/*
 * Carries one text across Binder. writeToParcel writes the text, and the Parcel constructor,
 * reached through CREATOR, reads it back. A null text passes through as null.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text whose language is to be detected.
 */
public class IDetectRequest implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild this object from a parcel, single or
     * as an array.
     */
    public static final Creator<IDetectRequest> CREATOR = new Creator<IDetectRequest>() {
        @Override
        public IDetectRequest createFromParcel(Parcel in) {
            return new IDetectRequest(in);
        }

        @Override
        public IDetectRequest[] newArray(int size) {
            return new IDetectRequest[size];
        }
    };

    private String text;

    public IDetectRequest(String text) {
        this.text = text;
    }

    protected IDetectRequest(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
