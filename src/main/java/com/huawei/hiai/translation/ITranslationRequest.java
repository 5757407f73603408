/*
 * Carries a text and its source and target language codes across a binder call as a Parcelable;
 * writeToParcel and the Parcel constructor must write and read the three strings in the same
 * order.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text to translate from one language into another.
 */
public class ITranslationRequest implements Parcelable {
    /**
     * The receiving side rebuilds requests through this creator, which hands the parcel to the
     * protected constructor.
     */
    public static final Creator<ITranslationRequest> CREATOR = new Creator<ITranslationRequest>() {
        @Override
        public ITranslationRequest createFromParcel(Parcel in) {
            return new ITranslationRequest(in);
        }

        @Override
        public ITranslationRequest[] newArray(int size) {
            return new ITranslationRequest[size];
        }
    };

    private String text;
    private String srcLanguage;
    private String destLanguage;

    public ITranslationRequest(String text, String srcLanguage, String destLanguage) {
        this.text = text;
        this.srcLanguage = srcLanguage;
        this.destLanguage = destLanguage;
    }

    /**
     * Reads text, srcLanguage and destLanguage in the order writeToParcel wrote them; swapping two
     * reads would silently mix up the fields.
     */
    protected ITranslationRequest(Parcel in) {
        text = in.readString();
        srcLanguage = in.readString();
        destLanguage = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getSrcLanguage() {
        return srcLanguage;
    }

    public String getDestLanguage() {
        return destLanguage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(srcLanguage);
        dest.writeString(destLanguage);
    }
}
