/*
 * Carries the result of speech synthesis across a binder call, and is delivered through
 * ITranslationCallback.onVoiceGet. The fields travel in the fixed order errorCode, audio,
 * sampleRate, so writeToParcel and the Parcel constructor must change together.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Synthesized speech (16-bit PCM at sampleRate); errorCode 0 means success.
 */
public class ITTSResponse implements Parcelable {
    public static final Creator<ITTSResponse> CREATOR = new Creator<ITTSResponse>() {
        @Override
        public ITTSResponse createFromParcel(Parcel in) {
            return new ITTSResponse(in);
        }

        @Override
        public ITTSResponse[] newArray(int size) {
            return new ITTSResponse[size];
        }
    };

    private int errorCode;
    private byte[] audio;
    private int sampleRate;

    public ITTSResponse(int errorCode, byte[] audio, int sampleRate) {
        this.errorCode = errorCode;
        this.audio = audio;
        this.sampleRate = sampleRate;
    }

    protected ITTSResponse(Parcel in) {
        errorCode = in.readInt();
        // A null audio array survives the round trip, because writeByteArray records null as a
        // length of -1 and createByteArray turns that back into null.
        audio = in.createByteArray();
        sampleRate = in.readInt();
    }

    /**
     * A response that carries only the given error code.
     */
    public static ITTSResponse createError(int errorCode) {
        // Leaves audio null and sampleRate 0, so a receiver has to check the error code before
        // using either.
        return new ITTSResponse(errorCode, null, 0);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getAudio() {
        return audio;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeByteArray(audio);
        dest.writeInt(sampleRate);
    }
}
