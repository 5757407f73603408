/*
 * Holds three int values, an ability id, an engine version and a network type, and moves them
 * through an Android Parcel. writeToParcel and the Parcel constructor behind CREATOR must keep the
 * same field order, because the parcel carries no field names, only three ints in sequence.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PluginRequest: the values one request or result carries across the binder.
 */
public class PluginRequest implements Parcelable {
    /**
     * Rebuilds an instance on the receiving side by passing the parcel to the protected
     * constructor; newArray only allocates an array whose slots are all null.
     */
    public static final Creator<PluginRequest> CREATOR = new Creator<PluginRequest>() {
        @Override
        public PluginRequest createFromParcel(Parcel in) {
            return new PluginRequest(in);
        }

        @Override
        public PluginRequest[] newArray(int size) {
            return new PluginRequest[size];
        }
    };

    private int abilityId;
    private int engineVersion;
    private int networkType;

    /**
     * All three fields stay 0 until their setters are called.
     */
    public PluginRequest() {
    }

    public PluginRequest(int abilityId) {
        this.abilityId = abilityId;
    }

    /**
     * Reads abilityId, engineVersion and networkType in the order writeToParcel writes them;
     * swapping two reads would not fail, it would silently put each value in the wrong field.
     */
    protected PluginRequest(Parcel in) {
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
