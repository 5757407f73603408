package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ResPackageLoadRequest: the values one request or result carries across the binder.
 */
public class ResPackageLoadRequest implements Parcelable {
    public static final Creator<ResPackageLoadRequest> CREATOR = new Creator<ResPackageLoadRequest>() {
        @Override
        public ResPackageLoadRequest createFromParcel(Parcel in) {
            return new ResPackageLoadRequest(in);
        }

        @Override
        public ResPackageLoadRequest[] newArray(int size) {
            return new ResPackageLoadRequest[size];
        }
    };

    private String resId;
    private String domain;
    private String deviceType;
    private String osVersion;
    private String romVersion;
    private String productName;

    public ResPackageLoadRequest() {
    }

    protected ResPackageLoadRequest(Parcel in) {
        resId = in.readString();
        domain = in.readString();
        deviceType = in.readString();
        osVersion = in.readString();
        romVersion = in.readString();
        productName = in.readString();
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

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(domain);
        dest.writeString(deviceType);
        dest.writeString(osVersion);
        dest.writeString(romVersion);
        dest.writeString(productName);
    }
}
