/*
 * Stand-in for the platform plugin manager's CloudPluginInfo bean: what the plugin cloud reports for one plugin.
 */
package com.huawei.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudPluginInfo implements Parcelable {
    public static final Creator<CloudPluginInfo> CREATOR = new Creator<CloudPluginInfo>() {
        @Override
        public CloudPluginInfo createFromParcel(Parcel in) {
            return new CloudPluginInfo(in);
        }

        @Override
        public CloudPluginInfo[] newArray(int size) {
            return new CloudPluginInfo[size];
        }
    };

    private String pluginName;
    private int versionCode;

    public CloudPluginInfo() {
    }

    protected CloudPluginInfo(Parcel in) {
        pluginName = in.readString();
        versionCode = in.readInt();
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
        dest.writeInt(versionCode);
    }
}
