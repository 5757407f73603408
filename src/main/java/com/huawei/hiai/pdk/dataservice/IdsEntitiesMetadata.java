/*
 * Carries the metadata of a kv request across a binder: six identifying strings and an int type.
 * Instances come either from CREATOR, which unpacks a parcel through the protected constructor, or
 * from Builder, which fills only callingUid. A built object therefore keeps the other strings null
 * and type 0. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of the metadata of a kv request, as old clients send it; BeanConverter maps it to IdsKvEntitiesMetadata.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsEntitiesMetadata implements Parcelable {
    public static final Parcelable.Creator<IdsEntitiesMetadata> CREATOR = new Parcelable.Creator<IdsEntitiesMetadata>() {
        @Override
        public IdsEntitiesMetadata createFromParcel(Parcel in) {
            return new IdsEntitiesMetadata(in);
        }

        @Override
        public IdsEntitiesMetadata[] newArray(int size) {
            return new IdsEntitiesMetadata[size];
        }
    };

    private String requestId;

    private String callingUid;

    private String callingPackage;

    private String uid;

    private String ownerId;

    private String devFakeId;

    private int type;

    protected IdsEntitiesMetadata(Parcel in) {
        requestId = in.readString();
        callingUid = in.readString();
        callingPackage = in.readString();
        uid = in.readString();
        ownerId = in.readString();
        devFakeId = in.readString();
        // type is read last, after all six strings, to match writeToParcel. A null string survives
        // the round trip as null.
        type = in.readInt();
    }

    /**
     * Builds the metadata of a kv request.
     */
    public static class Builder {
        /**
         * The Builder holds a single instance and build returns that same object, so calling a
         * setter after build changes the object already returned.
         */
        private final IdsEntitiesMetadata metadata = new IdsEntitiesMetadata();

        public Builder setCallingUid(String callingUid) {
            metadata.callingUid = callingUid;
            return this;
        }

        public IdsEntitiesMetadata build() {
            return metadata;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(callingUid);
        dest.writeString(callingPackage);
        dest.writeString(uid);
        dest.writeString(ownerId);
        dest.writeString(devFakeId);
        dest.writeInt(type);
    }
}
