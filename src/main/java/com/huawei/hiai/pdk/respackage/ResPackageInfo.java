/*
 * Bundles a resource id, a result code, two status strings, a size and a url list into one
 * Parcelable. Nothing here reads or compares the values; they pass through unchanged. The parcel
 * layout is fixed by the order in writeToParcel (string, int, string, string, int, string list),
 * and the Parcel constructor repeats that order.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * ResPackageInfo: the values one request or result carries across the binder.
 */
public class ResPackageInfo implements Parcelable {
    public static final Creator<ResPackageInfo> CREATOR = new Creator<ResPackageInfo>() {
        @Override
        public ResPackageInfo createFromParcel(Parcel in) {
            return new ResPackageInfo(in);
        }

        @Override
        public ResPackageInfo[] newArray(int size) {
            return new ResPackageInfo[size];
        }
    };

    private String resId;
    private int resultCode;
    /**
     * isLoaded and isNewest are strings, not booleans, and are passed through as given; nothing
     * here checks their content.
     */
    private String isLoaded;
    private String isNewest;
    private int resSize;
    private List<String> resUrl;

    public ResPackageInfo() {
    }

    /**
     * Reads two ints and four string items in writer order; any other order would make readInt
     * consume string data and shift every later field.
     */
    protected ResPackageInfo(Parcel in) {
        resId = in.readString();
        resultCode = in.readInt();
        isLoaded = in.readString();
        isNewest = in.readString();
        resSize = in.readInt();
        // A null list written by writeStringList comes back as null, not as an empty list.
        resUrl = in.createStringArrayList();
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

    public String getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(String isLoaded) {
        this.isLoaded = isLoaded;
    }

    public String getIsNewest() {
        return isNewest;
    }

    public void setIsNewest(String isNewest) {
        this.isNewest = isNewest;
    }

    public int getResSize() {
        return resSize;
    }

    public void setResSize(int resSize) {
        this.resSize = resSize;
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
        dest.writeInt(resultCode);
        dest.writeString(isLoaded);
        dest.writeString(isNewest);
        dest.writeInt(resSize);
        dest.writeStringList(resUrl);
    }
}
