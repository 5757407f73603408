package com.huawei.distributed.data.kvstore.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * KvManager Config Info
 *
 */
public class KvManagerConfig implements Parcelable {
    public static final Creator<KvManagerConfig> CREATOR = new Creator<KvManagerConfig>() {
        /**
         * Classes that create KvManagerConfig  with specified Parcel
         *
         * @param parcel parcelable object
         * @return KvManagerConfig  object
         */
        @Override
        public KvManagerConfig createFromParcel(Parcel parcel) {
            return new KvManagerConfig(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return KvManagerConfig[]
         */
        @Override
        public KvManagerConfig[] newArray(int size) {
            return new KvManagerConfig[size];
        }
    };
    private UserInfo userInfo;

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    /**
     * True after construction with a null context, because neither field is set then.
     */
    public boolean isInvalid() {
        return Objects.isNull(packageName) || Objects.isNull(userInfo);
    }

    /**
     * Sets the user info used by the kv manager
     *
     * @param userInfo this is  a user related info
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * * to customize equals
     *
     * @param obj to be compare obj
     * @return true if equals (objects point to same positon also)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KvManagerConfig that = (KvManagerConfig) obj;
        // Both fields take part in equals and hashCode, and the factory uses configs as HashMap
        // keys. Calling setUserInfo on a cached config changes its hash, so later lookups miss it.
        return Objects.equals(userInfo, that.userInfo) && Objects.equals(packageName, that.packageName);
    }

    /**
     * to customize hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(packageName, userInfo);
    }

    /**
     * KvManagerConfig override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // userInfo must be non-null here. The field order, user info then package name, must match
        // the parcel constructor.
        userInfo.writeToParcel(parcel, flag);
        parcel.writeString(packageName);
    }

    /**
     * KvManagerConfig override describeContents
     *
     * @return Zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * KvManagerConfig construction
     *
     * @param context native context
     */
    public KvManagerConfig(Context context) {
        // A null context leaves both fields null, and the factory rejects such a config.
        if (context != null) {
            this.packageName = context.getPackageName();
            userInfo = new UserInfo();
            userInfo.setScope(UserIdType.SAME_USER_ID);
        }
    }

    private KvManagerConfig(Parcel parcel) {
        userInfo = UserInfo.CREATOR.createFromParcel(parcel);
        packageName = parcel.readString();
    }
}
