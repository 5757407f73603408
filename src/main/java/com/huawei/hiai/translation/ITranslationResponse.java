/*
 * Carries a translation result back across a binder call: an error code, the two language codes,
 * the source text and the translated text. The fields are fixed once built, and writeToParcel and
 * the Parcel constructor keep the same order, the int first and then the four strings.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a text or voice translation; errorCode 0 means success.
 */
public class ITranslationResponse implements Parcelable {
    public static final Creator<ITranslationResponse> CREATOR = new Creator<ITranslationResponse>() {
        @Override
        public ITranslationResponse createFromParcel(Parcel in) {
            return new ITranslationResponse(in);
        }

        @Override
        public ITranslationResponse[] newArray(int size) {
            return new ITranslationResponse[size];
        }
    };

    /**
     * Zero means success; a response from createError pairs its code with four null strings, so
     * callers check this first.
     */
    private int errorCode;
    private String srcLanguage;
    private String destLanguage;
    private String srcText;
    private String destText;

    public ITranslationResponse(int errorCode, String srcLanguage, String destLanguage, String srcText, String destText) {
        this.errorCode = errorCode;
        this.srcLanguage = srcLanguage;
        this.destLanguage = destLanguage;
        this.srcText = srcText;
        this.destText = destText;
    }

    /**
     * Reads the int before the strings, mirroring writeToParcel; reading a string first would
     * misread every field after it.
     */
    protected ITranslationResponse(Parcel in) {
        errorCode = in.readInt();
        srcLanguage = in.readString();
        destLanguage = in.readString();
        srcText = in.readString();
        destText = in.readString();
    }

    /**
     * A response that carries only the given error code.
     */
    public static ITranslationResponse createError(int errorCode) {
        // Null strings still parcel, since writeString and readString carry null, so an error
        // response crosses the binder intact.
        return new ITranslationResponse(errorCode, null, null, null, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSrcLanguage() {
        return srcLanguage;
    }

    public String getDestLanguage() {
        return destLanguage;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getDestText() {
        return destText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(srcLanguage);
        dest.writeString(destLanguage);
        dest.writeString(srcText);
        dest.writeString(destText);
    }
}
