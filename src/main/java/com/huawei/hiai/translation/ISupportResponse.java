/*
 * Carries an error code and a list of language tags across Binder. The int is written before the
 * list, and the Parcel constructor reads them back in that order. createError builds a failed
 * response with a null list, so callers check errorCode before using getLanguages.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The languages an engine supports for a check mode; errorCode 0 means success.
 */
public class ISupportResponse implements Parcelable {
    public static final Creator<ISupportResponse> CREATOR = new Creator<ISupportResponse>() {
        @Override
        public ISupportResponse createFromParcel(Parcel in) {
            return new ISupportResponse(in);
        }

        @Override
        public ISupportResponse[] newArray(int size) {
            return new ISupportResponse[size];
        }
    };

    private int errorCode;
    private List<String> languages;

    public ISupportResponse(int errorCode, List<String> languages) {
        this.errorCode = errorCode;
        // The list is stored as given, so later changes the caller makes to it show through
        // getLanguages.
        this.languages = languages;
    }

    protected ISupportResponse(Parcel in) {
        errorCode = in.readInt();
        // createStringArrayList rebuilds a new ArrayList, and a null list written by
        // writeStringList comes back as null.
        languages = in.createStringArrayList();
    }

    /**
     * A response that carries only the given error code.
     */
    public static ISupportResponse createError(int errorCode) {
        // For example, createError(3) gives errorCode 3 and getLanguages() returns null.
        return new ISupportResponse(errorCode, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getLanguages() {
        return languages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        // Must follow the int, matching the order the Parcel constructor reads.
        dest.writeStringList(languages);
    }
}
