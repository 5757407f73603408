/*
 * Abstract Parcelable base for resource download requests. It parcels only the CallerInfo;
 * subclasses supply the resource list.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class ResourceDownloadRequest implements Parcelable {

    public static final int INIT_RESOURCE_LIST_SIZE = 16;

    private CallerInfo mCallerInfo;

    public ResourceDownloadRequest() {
    }

    public CallerInfo getCallerInfo() {
        return mCallerInfo;
    }

    public void setCallerInfo(CallerInfo callerInfo) {
        this.mCallerInfo = callerInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class with the object, and the Parcel constructor reads it
        // back with CallerInfo's class loader, so both sides stay matched.
        dest.writeParcelable(this.mCallerInfo, flags);
    }

    /**
     * Each concrete request supplies the resources to download.
     */
    abstract public List<ResourceInfo> getResourceInfoList();

    protected ResourceDownloadRequest(Parcel in) {
        this.mCallerInfo = in.readParcelable(CallerInfo.class.getClassLoader());
    }

}
