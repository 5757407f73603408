/*
 * Describes a request to load one resource package as eight string fields and carries it across a
 * binder as a Parcelable. Lombok generates the getters, setters and public no-arg constructor, so
 * the only hand-written code is the Parcel round trip, which reads and writes the eight strings in
 * one fixed order.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A request to load a resource package: which resource, in which version, for which device.
 */
@Getter
@Setter
@NoArgsConstructor
public class ResPackageLoadRequest implements Parcelable {
    public static final Parcelable.Creator<ResPackageLoadRequest> CREATOR = new Parcelable.Creator<ResPackageLoadRequest>() {
        @Override
        public ResPackageLoadRequest createFromParcel(Parcel in) {
            return new ResPackageLoadRequest(in);
        }

        @Override
        public ResPackageLoadRequest[] newArray(int size) {
            return new ResPackageLoadRequest[size];
        }
    };

    /**
     * Any of the eight fields may be null; writeString and readString carry null through as null.
     */
    private String resId;

    private String resVersion;

    private String domain;

    private String deviceType;

    private String productName;

    private String romVersion;

    private String osVersion;

    private String appVersion;

    /**
     * Must match writeToParcel field for field, resId first and appVersion last. Because all eight
     * are strings, a swapped pair would raise no error but would put one value into another field.
     */
    protected ResPackageLoadRequest(Parcel in) {
        resId = in.readString();
        resVersion = in.readString();
        domain = in.readString();
        deviceType = in.readString();
        productName = in.readString();
        romVersion = in.readString();
        osVersion = in.readString();
        appVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(resVersion);
        dest.writeString(domain);
        dest.writeString(deviceType);
        dest.writeString(productName);
        dest.writeString(romVersion);
        dest.writeString(osVersion);
        dest.writeString(appVersion);
    }
}
