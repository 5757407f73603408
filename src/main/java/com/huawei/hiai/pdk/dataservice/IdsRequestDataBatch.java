/*
 * Carries a list of IdsRequestData across a binder call as one parcel entry. The whole list is
 * written with writeValue and read back with readValue, so the parcel holds a list tag followed by
 * each element with its class name and fields.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Old-interface form of a batch of kv requests, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsRequestDataBatch implements Parcelable {
    public static final Parcelable.Creator<IdsRequestDataBatch> CREATOR = new Parcelable.Creator<IdsRequestDataBatch>() {
        @Override
        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        @Override
        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };

    private List<IdsRequestData> idsRequestDataList;

    protected IdsRequestDataBatch(Parcel in) {
        // The unchecked cast relies on every element having been written as an IdsRequestData;
        // this loader is used to find that class when the elements are rebuilt. A null list
        // round-trips as null.
        idsRequestDataList = (List<IdsRequestData>) in.readValue(IdsRequestDataBatch.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(idsRequestDataList);
    }
}
