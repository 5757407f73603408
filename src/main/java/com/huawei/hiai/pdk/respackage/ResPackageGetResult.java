/*
 * Carries one resource package entry (an id, a size, a version string and a list of url strings)
 * across a binder as a Parcelable, and is the element type of the list that
 * IGetResPackageCallback.onResult delivers. The Parcel constructor and writeToParcel must handle
 * the four fields in the same order.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * ResPackageGetResult: the values one request or result carries across the binder.
 */
public class ResPackageGetResult implements Parcelable {
    public static final Creator<ResPackageGetResult> CREATOR = new Creator<ResPackageGetResult>() {
        @Override
        public ResPackageGetResult createFromParcel(Parcel in) {
            return new ResPackageGetResult(in);
        }

        @Override
        public ResPackageGetResult[] newArray(int size) {
            return new ResPackageGetResult[size];
        }
    };

    private String resId;
    private int resSize;
    private String resVersion;
    /**
     * getResUrl returns this list itself and setResUrl stores the caller's list, so changes made
     * through either reference show up in this object.
     */
    private List<String> resUrl;

    public ResPackageGetResult() {
    }

    protected ResPackageGetResult(Parcel in) {
        resId = in.readString();
        resSize = in.readInt();
        resVersion = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so a missing url
        // list stays null after crossing the binder.
        resUrl = in.createStringArrayList();
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getResSize() {
        return resSize;
    }

    public void setResSize(int resSize) {
        this.resSize = resSize;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public List<String> getResUrl() {
        return resUrl;
    }

    public void setResUrl(List<String> resUrl) {
        this.resUrl = resUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeInt(resSize);
        dest.writeString(resVersion);
        dest.writeStringList(resUrl);
    }
}
