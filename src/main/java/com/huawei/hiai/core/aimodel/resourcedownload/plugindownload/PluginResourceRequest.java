/*
 * Download request holding a list of plugin entries and an OUC strategy. Only the base fields and
 * the plugin list are parcelled, so the strategy is 0 in an unparcelled request.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * a class of resource info list
 *
 */
public class PluginResourceRequest extends ResourceDownloadRequest {
    public static final Parcelable.Creator<PluginResourceRequest> CREATOR =
        new Parcelable.Creator<PluginResourceRequest>() {
        @Override
        public PluginResourceRequest createFromParcel(Parcel source) {
            return new PluginResourceRequest(source);
        }

        @Override
        public PluginResourceRequest[] newArray(int size) {
            return new PluginResourceRequest[size];
        }
    };
    private List<PluginResourceInfo> mPluginResourceInfoList;
    /**
     * Set in resourceDownload from PluginManager2 and read by backgroundStrategy.
     */
    private int mOucStrategy = 0;

    public PluginResourceRequest() {

    }

    protected PluginResourceRequest(Parcel in) {
        super(in);
        // This must follow super(in) because writeToParcel writes the base fields before the typed
        // list.
        mPluginResourceInfoList = in.createTypedArrayList(PluginResourceInfo.CREATOR);
    }

    @Override
    public List<ResourceInfo> getResourceInfoList() {
        List<ResourceInfo> infoList = new ArrayList<>(16);
        for (PluginResourceInfo pluginResourceInfo : mPluginResourceInfoList) {
            infoList.add(pluginResourceInfo);
        }
        return infoList;
    }

    public List<PluginResourceInfo> getPluginResourceInfoList() {
        // Returns the live list. PluginDownloadImpl replaces it wholesale through
        // setPluginResourceInfoList after resolving IDs.
        return mPluginResourceInfoList;
    }

    public void setPluginResourceInfoList(List<PluginResourceInfo> pluginResourceInfoList) {
        this.mPluginResourceInfoList = pluginResourceInfoList;
    }

    public int getOucStrategy() {
        return mOucStrategy;
    }

    public void setOucStrategy(int oucStrategy) {
        mOucStrategy = oucStrategy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mPluginResourceInfoList);
    }
}
