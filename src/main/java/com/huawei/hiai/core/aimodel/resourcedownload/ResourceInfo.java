package com.huawei.hiai.core.aimodel.resourcedownload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * received parcelable,save download parameter of any resource。
 *
 */
public abstract class ResourceInfo implements Parcelable {
    private String mResourceId; //resource public id

    private long mOriginId; //resource private id

    private long mResourceSize;

    public ResourceInfo() {
        // The default instance has size 0, a null public id and private id 0.
        this(0, null, 0);
    }

    public ResourceInfo(long resourceSize, String resourceId, long originId) {
        mResourceSize = resourceSize;
        mResourceId = resourceId;
        mOriginId = originId;
    }

    /**
     * Reads fields in the order writeToParcel writes them: size, public id, private id. Subclasses
     * read their own fields right after this constructor, so changing this order breaks every
     * subclass.
     */
    protected ResourceInfo(Parcel in) {
        mResourceSize = in.readLong();
        mResourceId = in.readString();
        mOriginId = in.readLong();
    }

    /**
     * get resource private id
     *
     * @return resource private id
     */
    public long getOriginId() {
        return mOriginId;
    }

    /**
     * resource public id
     *
     * @return public id
     */
    public String getResourceId() {
        return mResourceId;
    }

    /**
     * get resource size
     *
     * @return resource size
     */
    public long getResourceSize() {
        return mResourceSize;
    }

    /**
     * set resource private id
     *
     * @param originId resource private id
     */
    public void setOriginId(long originId) {
        mOriginId = originId;
    }

    /**
     * resource public id
     *
     * @param resourceId public id
     */
    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    /**
     * set resource size
     *
     * @param resourceSize resource size
     */
    public void setResourceSize(long resourceSize) {
        mResourceSize = resourceSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor and with the subclass fields written
        // after it.
        dest.writeLong(mResourceSize);
        dest.writeString(mResourceId);
        dest.writeLong(mOriginId);
    }
}
