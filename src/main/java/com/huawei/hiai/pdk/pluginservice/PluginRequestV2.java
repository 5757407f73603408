/*
 * Carries the same three ints as PluginRequest (ability id, engine version and network type)
 * through an Android Parcel, in the same order, so the bytes written by one class match what the
 * other reads. The Parcel constructor here and writeToParcel must also keep that order between
 * themselves.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PluginRequestV2: the values one request or result carries across the binder.
 */
public class PluginRequestV2 implements Parcelable {
    /**
     * Used by the binder side to turn a parcel back into an object through the Parcel constructor;
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<PluginRequestV2> CREATOR = new Creator<PluginRequestV2>() {
        @Override
        public PluginRequestV2 createFromParcel(Parcel in) {
            return new PluginRequestV2(in);
        }

        @Override
        public PluginRequestV2[] newArray(int size) {
            return new PluginRequestV2[size];
        }
    };

    private int abilityId;
    private int engineVersion;
    private int networkType;

    public PluginRequestV2() {
    }

    /**
     * Only abilityId is set; engineVersion and networkType stay 0 until their setters run.
     */
    public PluginRequestV2(int abilityId) {
        this.abilityId = abilityId;
    }

    /**
     * Each readInt takes the next 4 bytes, so the three fields fill 12 bytes, and reading them in
     * any other order than writeToParcel uses would mix the values up.
     */
    protected PluginRequestV2(Parcel in) {
        abilityId = in.readInt();
        engineVersion = in.readInt();
        networkType = in.readInt();
    }

    public int getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(int abilityId) {
        this.abilityId = abilityId;
    }

    public int getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(int engineVersion) {
        this.engineVersion = engineVersion;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(abilityId);
        dest.writeInt(engineVersion);
        dest.writeInt(networkType);
    }
}
