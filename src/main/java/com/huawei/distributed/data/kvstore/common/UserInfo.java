package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * User Info bean
 *
 */
public class UserInfo implements Parcelable {
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        /**
         * Classes that create UserInfo with specified Parcel
         *
         * @param parcel parcelable object
         * @return UserInfo object
         */
        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return UserInfo[]
         */
        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    /**
     * userName user name
     */
    private String userName = "";

    /**
     * Scope UserIdType Scope
     */
    private UserIdType scope;

    /**
     * A null scope falls back to SAME_USER_ID, which keeps scope non-null as writeToParcel
     * requires.
     */
    public void setScope(UserIdType scope) {
        if (scope != null) {
            this.scope = scope;
        } else {
            this.scope = UserIdType.SAME_USER_ID;
        }
    }

    /**
     * Overriding the Object equals method.
     *
     * @param obj Object parameter
     * @return True if equals
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (obj instanceof UserInfo) {
            UserInfo other = (UserInfo) obj;
            // Enum constants are singletons, so identity comparison is enough for scope.
            return Objects.equals(userName, other.userName) && scope == other.scope;
        } else {
            return false;
        }
    }

    /**
     * Overriding the Object hashCode method.
     *
     * @return hashcode if equals
     */
    @Override
    public int hashCode() {
        return Objects.hash(userName, scope);
    }

    /**
     * Override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(userName);
        // Scope is sent as its ordinal. Reordering or inserting UserIdType constants changes what
        // existing values mean on both sides.
        parcel.writeInt(scope.ordinal());
    }

    /**
     * UserInfo override describeContents
     *
     * @return Zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public UserInfo() {
        scope = UserIdType.SAME_USER_ID;
    }

    private UserInfo(Parcel parcel) {
        userName = parcel.readString();
        int enumIndex = parcel.readInt();
        // An out-of-range ordinal falls back to SAME_USER_ID instead of throwing.
        if (enumIndex < 0 || enumIndex >= UserIdType.values().length) {
            scope = UserIdType.SAME_USER_ID;
        } else {
            scope = UserIdType.values()[enumIndex];
        }
    }
}
