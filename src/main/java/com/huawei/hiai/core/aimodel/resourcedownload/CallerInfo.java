/*
 * A Parcelable holding the calling client's package name and app name. writeToParcel and the
 * Parcel constructor must handle the two strings in the same order.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerInfo implements Parcelable {
    private String mClientPackageName;
    private String mClientAppName;

    public CallerInfo(String packageName, String appName) {
        mClientPackageName = packageName;
        mClientAppName = appName;
    }

    /**
     * Leaves both names null until the setters are called.
     */
    public CallerInfo() {
    }

    public String getClientAppName() {
        return mClientAppName;
    }

    public String getClientPackageName() {
        return mClientPackageName;
    }

    public void setClientAppName(String clientAppName) {
        this.mClientAppName = clientAppName;
    }

    public void setClientPackageName(String clientPackageName) {
        this.mClientPackageName = clientPackageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Package name first, then app name; CallerInfo(Parcel) reads them back in exactly this
        // order, so the two must change together.
        dest.writeString(this.mClientPackageName);
        dest.writeString(this.mClientAppName);
    }

    protected CallerInfo(Parcel in) {
        this.mClientPackageName = in.readString();
        this.mClientAppName = in.readString();
    }

    /**
     * Android uses this creator to rebuild CallerInfo objects and arrays when unparceling.
     */
    public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
        @Override
        public CallerInfo createFromParcel(Parcel source) {
            return new CallerInfo(source);
        }

        @Override
        public CallerInfo[] newArray(int size) {
            return new CallerInfo[size];
        }
    };
}
