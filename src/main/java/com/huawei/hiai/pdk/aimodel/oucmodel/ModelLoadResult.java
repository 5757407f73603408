/*
 * Carries the outcome for one resource across Binder: resId, a result code, a version number and a
 * message. It is the element type of the list that ILoadModelCallback.onResult sends.
 * writeToParcel writes the fields in the order resId, resultCode, versionCode, resultMsg, and the
 * Parcel constructor reads them back in that same order. The four-argument constructor fills the
 * same fields directly.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ModelLoadResult: the values one request or result carries across the binder.
 */
public class ModelLoadResult implements Parcelable {
    public static final Creator<ModelLoadResult> CREATOR = new Creator<ModelLoadResult>() {
        @Override
        public ModelLoadResult createFromParcel(Parcel in) {
            return new ModelLoadResult(in);
        }

        @Override
        public ModelLoadResult[] newArray(int size) {
            return new ModelLoadResult[size];
        }
    };

    private String resId;
    private int resultCode;
    private long versionCode;
    private String resultMsg;

    public ModelLoadResult() {
    }

    public ModelLoadResult(String resId, int resultCode, long versionCode, String resultMsg) {
        this.resId = resId;
        this.resultCode = resultCode;
        this.versionCode = versionCode;
        this.resultMsg = resultMsg;
    }

    protected ModelLoadResult(Parcel in) {
        resId = in.readString();
        resultCode = in.readInt();
        // versionCode is a long at both ends, written with writeLong and read with readLong.
        // Reading it as an int would shift resultMsg and corrupt it.
        versionCode = in.readLong();
        resultMsg = in.readString();
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeInt(resultCode);
        dest.writeLong(versionCode);
        dest.writeString(resultMsg);
    }
}
