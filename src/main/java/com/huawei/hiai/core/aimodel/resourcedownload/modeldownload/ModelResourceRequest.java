/*
 * Carries a list of ModelResourceInfo for a download request across processes as a Parcelable, on
 * top of the ResourceDownloadRequest fields. The default constructor starts with an empty list.
 * writeToParcel writes the base class data first and the list after it, and the Parcel constructor
 * reads them back in that same order, rebuilding the list with ModelResourceInfo.CREATOR.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.modeldownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * received parcelable,save download parameter。
 *
 */
public class ModelResourceRequest extends ResourceDownloadRequest {
    /**
     * getModelResourceInfoList returns this live list, so strategies that set download network
     * types change the request itself.
     */
    private List<ModelResourceInfo> mModelResourceInfoList; // needed resource information list

    public ModelResourceRequest() {
        mModelResourceInfoList = new ArrayList<>(ModelRequestCallbackManager.RESID_LIST_INIT_CAPACITY);
    }

    /**
     * Get the list of model information to be downloaded
     *
     * @return list of model information
     */
    public List<ModelResourceInfo> getModelResourceInfoList() {
        return mModelResourceInfoList;
    }

    @Override
    public List<ResourceInfo> getResourceInfoList() {
        // A new list is built because a List<ModelResourceInfo> cannot be returned as a
        // List<ResourceInfo>. It holds the same element objects, so changes to elements show
        // through, but adding to or removing from it does not touch the request.
        List<ResourceInfo> resourceList = new ArrayList<>(ModelRequestCallbackManager.RESID_LIST_INIT_CAPACITY);
        for (ModelResourceInfo modelResourceInfo : mModelResourceInfoList) {
            resourceList.add(modelResourceInfo);
        }
        return resourceList;
    }

    /**
     * Set a list of model information to be downloaded
     *
     * @param modelResourceInfos model information list
     */
    public void setModelResourceInfoList(List<ModelResourceInfo> modelResourceInfos) {
        // Keeps the given list object itself rather than a copy.
        mModelResourceInfoList = modelResourceInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; the Parcel constructor must read them in this same order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mModelResourceInfoList);
    }

    protected ModelResourceRequest(Parcel in) {
        super(in);
        // Reads the list written by writeTypedList, building each element with
        // ModelResourceInfo.CREATOR.
        mModelResourceInfoList = in.createTypedArrayList(ModelResourceInfo.CREATOR);
    }

    public static final Parcelable.Creator<ModelResourceRequest> CREATOR = new Parcelable.Creator<ModelResourceRequest>() {
        @Override
        public ModelResourceRequest createFromParcel(Parcel in) {
            return new ModelResourceRequest(in);
        }

        @Override
        public ModelResourceRequest[] newArray(int size) {
            return new ModelResourceRequest[size];
        }
    };
}
