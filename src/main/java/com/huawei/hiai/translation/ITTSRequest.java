/*
 * Carries a text and its language across a binder call, as the argument of
 * ITranslationInterface.tts. The Parcel constructor reads the two strings in the order
 * writeToParcel writes them, so the two methods must change together.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text to speak in the given language.
 */
public class ITTSRequest implements Parcelable {
    public static final Creator<ITTSRequest> CREATOR = new Creator<ITTSRequest>() {
        @Override
        public ITTSRequest createFromParcel(Parcel in) {
            return new ITTSRequest(in);
        }

        @Override
        public ITTSRequest[] newArray(int size) {
            return new ITTSRequest[size];
        }
    };

    private String text;
    private String language;

    public ITTSRequest(String text, String language) {
        this.text = text;
        this.language = language;
    }

    /**
     * Reads text before language to mirror writeToParcel; reversing either side alone would swap
     * the two values without any error.
     */
    protected ITTSRequest(Parcel in) {
        text = in.readString();
        language = in.readString();
    }

    public String getText() {
        return text;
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
        dest.writeString(text);
        dest.writeString(language);
    }
}
