/*
 * Carries a distributed kv request across a binder: three strings naming the caller, the request
 * and the store, followed by a map of values. CREATOR builds instances through the parcel
 * constructor, which reads the fields in the same order writeToParcel writes them.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * Old-interface form of a distributed kv request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsDdsCommonData implements Parcelable {
    public static final Parcelable.Creator<IdsDdsCommonData> CREATOR = new Parcelable.Creator<IdsDdsCommonData>() {
        @Override
        public IdsDdsCommonData createFromParcel(Parcel in) {
            return new IdsDdsCommonData(in);
        }

        @Override
        public IdsDdsCommonData[] newArray(int size) {
            return new IdsDdsCommonData[size];
        }
    };

    private String caller;

    private String requestId;

    private String storeId;

    private Map<String, Object> values;

    protected IdsDdsCommonData(Parcel in) {
        caller = in.readString();
        requestId = in.readString();
        storeId = in.readString();
        // A null map is written and read back as null. A non-null map comes back as a HashMap, and
        // its values are limited to the types Parcel.writeValue supports.
        values = (Map<String, Object>) in.readValue(IdsDdsCommonData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(requestId);
        dest.writeString(storeId);
        dest.writeValue(values);
    }
}
