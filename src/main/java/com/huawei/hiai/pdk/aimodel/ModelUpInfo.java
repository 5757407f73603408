/*
 * Holds two strings, busiDomain and engineType, and moves them across Binder. writeToParcel writes
 * them in that order, and the Parcel constructor, reached through CREATOR, reads them back in the
 * same order.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ModelUpInfo: the values one request or result carries across the binder.
 */
public class ModelUpInfo implements Parcelable {
    /**
     * Parcel code looks up this static CREATOR to rebuild instances; newArray lets typed arrays of
     * this class be unparceled.
     */
    public static final Creator<ModelUpInfo> CREATOR = new Creator<ModelUpInfo>() {
        @Override
        public ModelUpInfo createFromParcel(Parcel in) {
            return new ModelUpInfo(in);
        }

        @Override
        public ModelUpInfo[] newArray(int size) {
            return new ModelUpInfo[size];
        }
    };

    private String busiDomain;
    private String engineType;

    public ModelUpInfo() {
    }

    protected ModelUpInfo(Parcel in) {
        busiDomain = in.readString();
        engineType = in.readString();
    }

    public String getBusiDomain() {
        return busiDomain;
    }

    public void setBusiDomain(String busiDomain) {
        this.busiDomain = busiDomain;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busiDomain);
        dest.writeString(engineType);
    }
}
