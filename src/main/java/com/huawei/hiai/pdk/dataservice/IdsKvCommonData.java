/*
 * Carries a kv request across a binder: five strings (caller, request id, package, table and
 * extension), one map of values and an optional nested IdsKvBatchValues. The parcel constructor
 * reads the fields in the order writeToParcel writes them, ending with the nested Parcelable.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * Old-interface form of a kvSync request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsKvCommonData implements Parcelable {
    public static final Parcelable.Creator<IdsKvCommonData> CREATOR = new Parcelable.Creator<IdsKvCommonData>() {
        @Override
        public IdsKvCommonData createFromParcel(Parcel in) {
            return new IdsKvCommonData(in);
        }

        @Override
        public IdsKvCommonData[] newArray(int size) {
            return new IdsKvCommonData[size];
        }
    };

    private String caller;

    private String requestId;

    private String packageName;

    private String tableName;

    private String extension;

    private Map<String, Object> values;

    private IdsKvBatchValues batchValues;

    protected IdsKvCommonData(Parcel in) {
        caller = in.readString();
        requestId = in.readString();
        packageName = in.readString();
        tableName = in.readString();
        extension = in.readString();
        values = (Map<String, Object>) in.readValue(IdsKvCommonData.class.getClassLoader());
        // readParcelable reads the class name that writeParcelable stored, then uses that class's
        // CREATOR. A null batch is written as a null name and comes back as null.
        batchValues = in.readParcelable(IdsKvBatchValues.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(requestId);
        dest.writeString(packageName);
        dest.writeString(tableName);
        dest.writeString(extension);
        dest.writeValue(values);
        // flags are passed on, so the nested object is written in the same context as this one.
        dest.writeParcelable(batchValues, flags);
    }
}
