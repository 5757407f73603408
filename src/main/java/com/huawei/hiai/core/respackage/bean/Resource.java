/*
 * Data bean describing one resource together with the device and software context it is requested
 * for: device type, product name, ROM, OS and app versions, plus an extra string. Gson maps it
 * through the @SerializedName keys, and Parcelable carries it across Binder as nine strings in a
 * fixed order. ResPackageRequest holds a list of these and parcels them with its own fields.
 */
package com.huawei.hiai.core.respackage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Resource
 */
public class Resource implements Parcelable {
    @Expose(deserialize = false)
    @SerializedName("resId")
    private String resId;

    @Expose(deserialize = false)
    @SerializedName("resVersion")
    private String resVersion;

    @Expose(deserialize = false)
    @SerializedName("domain")
    private String domain;

    @Expose(deserialize = false)
    @SerializedName("deviceType")
    private String deviceType;

    @Expose(deserialize = false)
    @SerializedName("productName")
    private String productName;

    @Expose(deserialize = false)
    @SerializedName("romVersion")
    private String romVersion;

    @Expose(deserialize = false)
    @SerializedName("osVersion")
    private String osVersion;

    @Expose(deserialize = false)
    @SerializedName("appVersion")
    private String appVersion;

    private String extra;

    public Resource() {
    }

    /**
     * ResCreator
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    /**
     * get AppVersion
     *
     * @return String
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * getDeviceType
     *
     * @return string
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * getDomain
     *
     * @return String
     */
    public String getDomain() {
        return domain;
    }

    /**
     * getExtra
     *
     * @return string
     */
    public String getExtra() {
        return extra;
    }

    /**
     * getOsVersion
     *
     * @return String
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * getProductName
     *
     * @return String
     */
    public String getProductName() {
        return productName;
    }

    public String getResId() {
        return resId;
    }

    public String getResVersion() {
        return resVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setAppVersion(String appVersionVersion) {
        this.appVersion = appVersionVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOsVersion(String osVersionVersion) {
        this.osVersion = osVersionVersion;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine strings in this order; the Parcel constructor reads them back in the same order,
     * so any new field needs the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeString(this.resVersion);
        dest.writeString(this.domain);
        dest.writeString(this.deviceType);
        dest.writeString(this.productName);
        dest.writeString(this.romVersion);
        dest.writeString(this.osVersion);
        dest.writeString(this.appVersion);
        dest.writeString(this.extra);
    }

    /**
     * Mirrors writeToParcel; null strings come back as null.
     */
    protected Resource(Parcel in) {
        this.resId = in.readString();
        this.resVersion = in.readString();
        this.domain = in.readString();
        this.deviceType = in.readString();
        this.productName = in.readString();
        this.romVersion = in.readString();
        this.osVersion = in.readString();
        this.appVersion = in.readString();
        this.extra = in.readString();
    }
}
