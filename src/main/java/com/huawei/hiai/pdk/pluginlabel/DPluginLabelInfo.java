/*
 * Carries five label strings, each optional, as one Parcelable so a label service can return them
 * in a single reply. The setters fill it on the sending side and writeToParcel flattens it. The
 * receiver rebuilds it through CREATOR, which calls the Parcel constructor, so both sides depend
 * on one fixed field order.
 */
package com.huawei.hiai.pdk.pluginlabel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DPluginLabelInfo: the values one request or result carries across the binder.
 */
public class DPluginLabelInfo implements Parcelable {
    public static final Creator<DPluginLabelInfo> CREATOR = new Creator<DPluginLabelInfo>() {
        @Override
        public DPluginLabelInfo createFromParcel(Parcel in) {
            return new DPluginLabelInfo(in);
        }

        @Override
        public DPluginLabelInfo[] newArray(int size) {
            return new DPluginLabelInfo[size];
        }
    };

    private String cameraLabel;
    private String computationalResourceLabel;
    private String distanceLabel;
    private String regionLabel;
    private String xpuLabel;

    public DPluginLabelInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * put one label's value into another field without any error.
     */
    protected DPluginLabelInfo(Parcel in) {
        cameraLabel = in.readString();
        computationalResourceLabel = in.readString();
        distanceLabel = in.readString();
        regionLabel = in.readString();
        xpuLabel = in.readString();
    }

    public String getCameraLabel() {
        return cameraLabel;
    }

    public void setCameraLabel(String cameraLabel) {
        this.cameraLabel = cameraLabel;
    }

    public String getComputationalResourceLabel() {
        return computationalResourceLabel;
    }

    public void setComputationalResourceLabel(String computationalResourceLabel) {
        this.computationalResourceLabel = computationalResourceLabel;
    }

    public String getDistanceLabel() {
        return distanceLabel;
    }

    public void setDistanceLabel(String distanceLabel) {
        this.distanceLabel = distanceLabel;
    }

    public String getRegionLabel() {
        return regionLabel;
    }

    public void setRegionLabel(String regionLabel) {
        this.regionLabel = regionLabel;
    }

    public String getXpuLabel() {
        return xpuLabel;
    }

    public void setXpuLabel(String xpuLabel) {
        this.xpuLabel = xpuLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null label is written as a null string and read back as null, so an unset field stays
        // unset after the round trip.
        dest.writeString(cameraLabel);
        dest.writeString(computationalResourceLabel);
        dest.writeString(distanceLabel);
        dest.writeString(regionLabel);
        dest.writeString(xpuLabel);
    }
}
