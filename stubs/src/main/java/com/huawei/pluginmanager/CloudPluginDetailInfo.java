/*
 * Stand-in for the platform plugin manager's CloudPluginDetailInfo bean: what the plugin cloud reports for one plugin.
 */
package com.huawei.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudPluginDetailInfo implements Parcelable {
    public static final Creator<CloudPluginDetailInfo> CREATOR = new Creator<CloudPluginDetailInfo>() {
        @Override
        public CloudPluginDetailInfo createFromParcel(Parcel in) {
            return new CloudPluginDetailInfo(in);
        }

        @Override
        public CloudPluginDetailInfo[] newArray(int size) {
            return new CloudPluginDetailInfo[size];
        }
    };

    private String pluginName;
    private int versionCode;
    private long mediaSize;
    private String mediaUrl;
    private String mediaSha256;
    private long packageSize;

    public CloudPluginDetailInfo() {
    }

    protected CloudPluginDetailInfo(Parcel in) {
        pluginName = in.readString();
        versionCode = in.readInt();
        mediaSize = in.readLong();
        mediaUrl = in.readString();
        mediaSha256 = in.readString();
        packageSize = in.readLong();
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

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaSha256() {
        return mediaSha256;
    }

    public void setMediaSha256(String mediaSha256) {
        this.mediaSha256 = mediaSha256;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
        dest.writeInt(versionCode);
        dest.writeLong(mediaSize);
        dest.writeString(mediaUrl);
        dest.writeString(mediaSha256);
        dest.writeLong(packageSize);
    }

    /**
     * The kind of package offered; the plugins published here are plain plugin packages (0).
     */
    public int getPackageType() {
        return 0;
    }
}
