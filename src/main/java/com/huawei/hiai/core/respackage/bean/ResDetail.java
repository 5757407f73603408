/*
 * Data bean describing one downloadable resource: its id, version, domain, size, URL, digest and
 * sub-resource details. Gson maps it to and from JSON through the @SerializedName keys, and
 * Parcelable carries it across Binder. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.huawei.hiai.core.respackage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * ResDetail
 */
public class ResDetail implements Parcelable {
    @SerializedName("resId")
    private String resId;

    @SerializedName("resVersion")
    private String resVersion;

    @SerializedName("domain")
    private String domain;

    /**
     * Kept as a nullable Integer, so the parcel code writes a presence byte before it.
     */
    @SerializedName("resSize")
    private Integer resSize;

    @SerializedName("resUrl")
    private String resUrl;

    @SerializedName("resDigest")
    private String resDigest;

    @SerializedName("appCustom")
    private String appCustom;

    /**
     * Defaults to false. The JSON key is supportSubRes, while the accessors are isSupportSub and
     * setSupportSub.
     */
    @SerializedName("supportSubRes")
    private boolean supportSubRes;

    @SerializedName("subResName")
    private String subResName;

    @SerializedName("subResVersion")
    private String subResVersion;

    @SerializedName("resPriority")
    private String resPriority;

    /**
     * ResDetail
     */
    public ResDetail() {
    }

    /**
     * Rebuilds instances from a Parcel; ResPackageRequest passes it to createTypedArrayList to
     * read its detail list.
     */
    public static final Parcelable.Creator<ResDetail> CREATOR = new Parcelable.Creator<ResDetail>() {
        @Override
        public ResDetail createFromParcel(Parcel source) {
            return new ResDetail(source);
        }

        @Override
        public ResDetail[] newArray(int size) {
            return new ResDetail[size];
        }
    };

    /**
     * get AppCustom
     *
     * @return String
     */
    public String getAppCustom() {
        return appCustom;
    }

    /**
     * getDomain
     *
     * @return String
     */
    public String getDomain() {
        return domain;
    }

    public String getResPriority() {
        return resPriority;
    }

    public String getResDigest() {
        return resDigest;
    }

    public String getResId() {
        return resId;
    }

    public Integer getResSize() {
        return resSize;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getResVersion() {
        return resVersion;
    }

    public String getSubResName() {
        return subResName;
    }

    public String getSubResVersion() {
        return subResVersion;
    }

    public boolean isSupportSub() {
        return supportSubRes;
    }

    public void setAppCustom(String appCustom) {
        this.appCustom = appCustom;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setResPriority(String resPriority) {
        this.resPriority = resPriority;
    }

    public void setResDigest(String resDigest) {
        this.resDigest = resDigest;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResSize(Integer resSize) {
        this.resSize = resSize;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public void setSubResName(String subResName) {
        this.subResName = subResName;
    }

    @Override
    public String toString() {
        return "ResDetail{" +
                "resId='" + resId + '\'' +
                ", resVersion='" + resVersion + '\'' +
                ", domain='" + domain + '\'' +
                ", resSize=" + resSize +
                ", resUrl='" + resUrl + '\'' +
                ", resDigest='" + resDigest + '\'' +
                ", appCustom='" + appCustom + '\'' +
                ", isSupportSub=" + supportSubRes +
                ", subResName='" + subResName + '\'' +
                ", subResVersion='" + subResVersion + '\'' +
                ", priority='" + resPriority + '\'' +
                '}';
    }

    public void setSubResVersion(String subResVersion) {
        this.subResVersion = subResVersion;
    }

    public void setSupportSub(boolean supportSub) {
        this.supportSubRes = supportSub;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, so any new field has to be added at the same position
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeString(this.resVersion);
        dest.writeString(this.domain);
        // A presence byte lets null survive the round trip: null writes byte 0 alone, and 2048
        // writes byte 1 followed by int 2048.
        if (this.resSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.resSize);
        }
        dest.writeString(this.resUrl);
        dest.writeString(this.resDigest);
        dest.writeString(this.appCustom);
        dest.writeBoolean(this.supportSubRes);
        dest.writeString(this.subResName);
        dest.writeString(this.subResVersion);
        dest.writeString(this.resPriority);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. If a byte is misread, every field
     * after it shifts.
     */
    protected ResDetail(Parcel in) {
        this.resId = in.readString();
        this.resVersion = in.readString();
        this.domain = in.readString();
        // Byte 0 means no size was written, so no int follows.
        if (in.readByte() == 0) {
            this.resSize = null;
        } else {
            this.resSize = in.readInt();
        }
        this.resUrl = in.readString();
        this.resDigest = in.readString();
        this.appCustom = in.readString();
        this.supportSubRes = in.readBoolean();
        this.subResName = in.readString();
        this.subResVersion = in.readString();
        this.resPriority = in.readString();
    }
}
