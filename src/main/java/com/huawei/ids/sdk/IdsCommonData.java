/*
 * Parcelable form of the common calling data, so that a request's requestId, caller, packageName,
 * tableName and extension can cross process boundaries inside a Bundle.
 */
package com.huawei.ids.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonCallingData;

/**
 * This class is a data entity used by ids services.
 *
 */
public class IdsCommonData extends CommonCallingData implements Parcelable {
    public static final Parcelable.Creator<IdsCommonData> CREATOR = new Parcelable.Creator<IdsCommonData>() {
        @Override
        public IdsCommonData createFromParcel(Parcel source) {
            return new IdsCommonData(source);
        }

        @Override
        public IdsCommonData[] newArray(int size) {
            return new IdsCommonData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (requestId, caller, packageName, tableName, extension) must match the
        // read order in the Parcel constructor, because parcelled strings carry no field names.
        dest.writeString(getRequestId());
        dest.writeString(getCaller());
        dest.writeString(getPackageName());
        dest.writeString(getTableName());
        dest.writeString(getExtension());
    }

    /**
     * Used by CREATOR to rebuild an instance; it reads the five strings in the same order that
     * writeToParcel wrote them.
     */
    protected IdsCommonData(Parcel in) {
        setRequestId(in.readString());
        setCaller(in.readString());
        setPackageName(in.readString());
        setTableName(in.readString());
        setExtension(in.readString());
    }

    public IdsCommonData() {
        super();
    }
}
