/*
 * Reports the outcome of loading one resource package: id, domain, result code, file path, a
 * single url, version and size. It is the element type of the list that
 * ILoadResPackageCallback.onResult delivers. The Parcel constructor and writeToParcel order the
 * seven fields identically as string, string, int, string, string, string, int, and must stay in
 * step.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ResPackageLoadResult: the values one request or result carries across the binder.
 */
public class ResPackageLoadResult implements Parcelable {
    public static final Creator<ResPackageLoadResult> CREATOR = new Creator<ResPackageLoadResult>() {
        @Override
        public ResPackageLoadResult createFromParcel(Parcel in) {
            return new ResPackageLoadResult(in);
        }

        @Override
        public ResPackageLoadResult[] newArray(int size) {
            return new ResPackageLoadResult[size];
        }
    };

    private String resId;
    private String domain;
    private int resultCode;
    private String resFilePath;
    /**
     * Unlike ResPackageGetResult and ResPackageInfo, resUrl here is a single string rather than a
     * list.
     */
    private String resUrl;
    private String resVersion;
    private int resSize;

    /**
     * String fields start as null and the int fields as 0 until the setters fill them.
     */
    public ResPackageLoadResult() {
    }

    /**
     * Mirrors writeToParcel; the two ints come third and last, so if either side moved a field,
     * readInt would land on string data and every later value would shift.
     */
    protected ResPackageLoadResult(Parcel in) {
        resId = in.readString();
        domain = in.readString();
        resultCode = in.readInt();
        resFilePath = in.readString();
        resUrl = in.readString();
        resVersion = in.readString();
        resSize = in.readInt();
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResFilePath() {
        return resFilePath;
    }

    public void setResFilePath(String resFilePath) {
        this.resFilePath = resFilePath;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public int getResSize() {
        return resSize;
    }

    public void setResSize(int resSize) {
        this.resSize = resSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(domain);
        dest.writeInt(resultCode);
        dest.writeString(resFilePath);
        dest.writeString(resUrl);
        dest.writeString(resVersion);
        dest.writeInt(resSize);
    }
}
