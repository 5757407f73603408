package com.huawei.hiai.core.aimodel.resourcedownload.modeldownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;

/**
 * received parcelable,save download parameter of model。
 *
 */
public class ModelResourceInfo extends ResourceInfo {
    private String mDownloadUrl; // model download address

    private String mHashCode; // model HashCode

    private int mVersion; // model version number

    /**
     * 0 on tips-dialog and car paths, 1 on Wi-Fi auto-update paths; it travels through the parcel.
     */
    private int mNetworkType;

    public ModelResourceInfo() {
    }

    public int getDownloadNetworkType() {
        return mNetworkType;
    }

    /**
     * get model download address
     *
     * @return model download address
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * get model HashCode
     *
     * @return HashCode
     */
    public String getHashCode() {
        return mHashCode;
    }

    /**
     * get model version number
     *
     * @return version number
     */
    public int getVersion() {
        return mVersion;
    }

    public void setDownloadNetworkType(int networkType) {
        this.mNetworkType = networkType;
    }

    /**
     * set model download address
     *
     * @param downloadUrl model download address
     */
    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    /**
     * set model HashCode
     *
     * @param hashCode HashCode
     */
    public void setHashCode(String hashCode) {
        mHashCode = hashCode;
    }

    /**
     * set model version number
     *
     * @param version model version number
     */
    public void setVersion(int version) {
        mVersion = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first, then URL, network type, version and hash. The Parcel
        // constructor must read them in exactly this order, or fields are silently swapped.
        super.writeToParcel(dest, flags);
        dest.writeString(mDownloadUrl);
        dest.writeInt(mNetworkType);
        dest.writeInt(mVersion);
        dest.writeString(mHashCode);
    }

    /**
     * Mirrors the writeToParcel order field for field.
     */
    protected ModelResourceInfo(Parcel in) {
        super(in);
        mDownloadUrl = in.readString();
        mNetworkType = in.readInt();
        mVersion = in.readInt();
        mHashCode = in.readString();
    }

    /**
     * Builds instances from the Parcel constructor; ModelResourceRequest relies on it to read
     * typed lists.
     */
    public static final Parcelable.Creator<ModelResourceInfo> CREATOR = new Parcelable.Creator<ModelResourceInfo>() {
        @Override
        public ModelResourceInfo createFromParcel(Parcel in) {
            return new ModelResourceInfo(in);
        }

        @Override
        public ModelResourceInfo[] newArray(int size) {
            return new ModelResourceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
