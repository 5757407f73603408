/*
 * Request bean that groups resource descriptors (resources and resDetails) with caller and device
 * metadata such as app id, device id, SDK and ROM names, priority and caller tag. It arrives
 * either from JSON through Gson or across Binder through Parcelable. The download manager reads
 * its resDetails to register and report each resource.
 */
package com.huawei.hiai.core.respackage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * ResPackageRequest
 */
public class ResPackageRequest implements Parcelable {
    @Expose(deserialize = false)
    @SerializedName("resources")
    private List<Resource> resources = new ArrayList<>();

    @SerializedName("resDetails")
    private List<ResDetail> resDetails = new ArrayList<>();

    /**
     * Plain int, so it is 0 when not set.
     */
    private int requestFlag;

    /**
     * Has no accessor in this class and is set only from a Parcel; it is carried through
     * parceling.
     */
    private String clientPackage;

    private String appId;

    private String deviceId;

    private String sdkVersion;

    private String romName;

    @Expose(deserialize = false)
    @SerializedName("requestId")
    private String requestId;

    @Expose(deserialize = false)
    @SerializedName("callingUid")
    private String callingUid;

    private String clientVersion;

    /**
     * Nullable, so the parcel code writes a presence byte before it.
     */
    private Integer priority;

    private String callerTag;

    public ResPackageRequest() {
    }

    /**
     * Rebuilds requests from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ResPackageRequest> CREATOR =
            new Parcelable.Creator<ResPackageRequest>() {
        @Override
        public ResPackageRequest createFromParcel(Parcel source) {
            return new ResPackageRequest(source);
        }

        @Override
        public ResPackageRequest[] newArray(int size) {
            return new ResPackageRequest[size];
        }
    };

    public String getCallingUid() {
        return callingUid;
    }

    public String getCallerTag() {
        return callerTag;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRomName() {
        return romName;
    }

    public int getRequestFlag() {
        return requestFlag;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<ResDetail> getResDetails() {
        return resDetails;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setCallerTag(String callerTag) {
        this.callerTag = callerTag;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRomName(String romName) {
        this.romName = romName;
    }

    public void setRequestFlag(int requestFlag) {
        this.requestFlag = requestFlag;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResDetails(List<ResDetail> resDetails) {
        this.resDetails = resDetails;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire order: nine scalar fields, then resources, then the priority flag and value, callerTag,
     * and resDetails last. The constructor has to mirror this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestFlag);
        dest.writeString(this.clientPackage);
        dest.writeString(this.appId);
        dest.writeString(this.deviceId);
        dest.writeString(this.sdkVersion);
        dest.writeString(this.romName);
        dest.writeString(this.requestId);
        dest.writeString(this.callingUid);
        dest.writeString(this.clientVersion);
        // Each element is written through Resource.writeToParcel.
        dest.writeTypedList(this.resources);
        // Byte 0 means null priority; byte 1 is followed by the int value.
        if (this.priority == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.priority);
        }
        dest.writeString(this.callerTag);
        dest.writeTypedList(this.resDetails);
    }

    /**
     * Both lists are replaced by lists built from the parcel, so the empty-list field defaults do
     * not apply to instances built this way.
     */
    protected ResPackageRequest(Parcel in) {
        this.requestFlag = in.readInt();
        this.clientPackage = in.readString();
        this.appId = in.readString();
        this.deviceId = in.readString();
        this.sdkVersion = in.readString();
        this.romName = in.readString();
        this.requestId = in.readString();
        this.callingUid = in.readString();
        this.clientVersion = in.readString();
        this.resources = in.createTypedArrayList(Resource.CREATOR);
        if (in.readByte() == 0) {
            this.priority = null;
        } else {
            this.priority = in.readInt();
        }
        this.callerTag = in.readString();
        // Read last because writeToParcel writes it last.
        this.resDetails = in.createTypedArrayList(ResDetail.CREATOR);
    }
}
