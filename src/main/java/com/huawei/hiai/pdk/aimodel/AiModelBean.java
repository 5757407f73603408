/*
 * Pairs a long origin id with a file path string so they can cross a binder call. The Parcel
 * constructor reads the long and then the string, in the same order writeToParcel writes them.
 * IModelCore's Proxy uses CREATOR to rebuild whole lists of these through createTypedArrayList.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AiModelBean: the values one request or result carries across the binder.
 */
public class AiModelBean implements Parcelable {
    public static final Creator<AiModelBean> CREATOR = new Creator<AiModelBean>() {
        @Override
        public AiModelBean createFromParcel(Parcel in) {
            return new AiModelBean(in);
        }

        @Override
        public AiModelBean[] newArray(int size) {
            return new AiModelBean[size];
        }
    };

    private long originId;
    private String filePath;

    public AiModelBean() {
    }

    /**
     * Stores both values as given; a null filePath is kept and comes back as null after
     * parcelling.
     */
    public AiModelBean(long originId, String filePath) {
        this.originId = originId;
        this.filePath = filePath;
    }

    protected AiModelBean(Parcel in) {
        originId = in.readLong();
        filePath = in.readString();
    }

    public long getOriginId() {
        return originId;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(originId);
        dest.writeString(filePath);
    }
}
