/*
 * Carries an error code and a language across Binder. Fields are written as int then string, and
 * the Parcel constructor reads them back in that order. createError builds a failed response with
 * a null language, so callers check errorCode before using getLanguage.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The detected language of a text; errorCode 0 means success.
 */
public class IDetectResponse implements Parcelable {
    public static final Creator<IDetectResponse> CREATOR = new Creator<IDetectResponse>() {
        @Override
        public IDetectResponse createFromParcel(Parcel in) {
            return new IDetectResponse(in);
        }

        @Override
        public IDetectResponse[] newArray(int size) {
            return new IDetectResponse[size];
        }
    };

    private int errorCode;
    private String language;

    public IDetectResponse(int errorCode, String language) {
        this.errorCode = errorCode;
        this.language = language;
    }

    protected IDetectResponse(Parcel in) {
        // The read order must match writeToParcel (int, then string); swapping them would misread
        // the parcel.
        errorCode = in.readInt();
        language = in.readString();
    }

    /**
     * A response that carries only the given error code.
     */
    public static IDetectResponse createError(int errorCode) {
        // For example, createError(2) gives errorCode 2 and getLanguage() returns null.
        return new IDetectResponse(errorCode, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        // writeString accepts null, so an error response arrives with its language still null.
        dest.writeString(language);
    }
}
