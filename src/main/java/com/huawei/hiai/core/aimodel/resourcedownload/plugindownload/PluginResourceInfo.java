/*
 * Parcelable plugin entry that adds an update flag, a plugin ID and a name to the base resource
 * info. It also holds an OUC strategy and a requested version only in memory. The parcel carries
 * the base fields, then the flag, ID and name.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;

/**
 * a class of resource info
 *
 */
public class PluginResourceInfo extends ResourceInfo {
    /**
     * Builds entries through the Parcel constructor. PluginResourceRequest uses it to read its
     * typed list.
     */
    public static final Parcelable.Creator<PluginResourceInfo> CREATOR = new Parcelable.Creator<PluginResourceInfo>() {
        @Override
        public PluginResourceInfo createFromParcel(Parcel source) {
            return new PluginResourceInfo(source);
        }

        @Override
        public PluginResourceInfo[] newArray(int size) {
            return new PluginResourceInfo[size];
        }
    };
    private boolean isUpdate;
    private int mPluginId;
    private String mPluginName;
    private int mOucStrategy = 0;
    private int mRequestedVersion;

    public PluginResourceInfo() {
    }

    public PluginResourceInfo(boolean isUpdate, int id, String name) {
        this.isUpdate = isUpdate;
        mPluginId = id;
        mPluginName = name;
    }

    /**
     * Reads must follow writeToParcel's order after the base fields: flag byte, ID, then name. OUC
     * strategy and requested version are not parcelled, so an unparcelled copy has 0 for both.
     */
    protected PluginResourceInfo(Parcel in) {
        super(in);
        this.isUpdate = in.readByte() != 0;
        this.mPluginId = in.readInt();
        this.mPluginName = in.readString();
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean update) {
        isUpdate = update;
    }

    public int getPluginId() {
        return this.mPluginId;
    }

    public void setPluginId(int pluginId) {
        mPluginId = pluginId;
    }

    public String getPluginName() {
        return this.mPluginName;
    }

    public void setPluginName(String pluginName) {
        this.mPluginName = pluginName;
    }

    public int getOucStrategy() {
        return mOucStrategy;
    }

    public void setOucStrategy(int oucStrategy) {
        mOucStrategy = oucStrategy;
    }

    public int getRequestedVersion() {
        return mRequestedVersion;
    }

    public void setRequestedVersion(int requestedVersion) {
        mRequestedVersion = requestedVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isUpdate ? (byte)1 : (byte)0);
        dest.writeInt(this.mPluginId);
        dest.writeString(this.mPluginName);
    }
}
