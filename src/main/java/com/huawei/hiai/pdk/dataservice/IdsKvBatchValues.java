/*
 * Wraps a list of row maps so that a batch of kv values can travel across a binder as one
 * Parcelable nested inside a kv request. Its whole parcel form is one generic value, which
 * writeToParcel writes and the parcel constructor reads back.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Old-interface form of the batch values of a kvSync request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsKvBatchValues implements Parcelable {
    public static final Parcelable.Creator<IdsKvBatchValues> CREATOR = new Parcelable.Creator<IdsKvBatchValues>() {
        @Override
        public IdsKvBatchValues createFromParcel(Parcel in) {
            return new IdsKvBatchValues(in);
        }

        @Override
        public IdsKvBatchValues[] newArray(int size) {
            return new IdsKvBatchValues[size];
        }
    };

    private List<Map<String, Object>> batchValues;

    protected IdsKvBatchValues(Parcel in) {
        // This class's loader is passed so that Parcelable values inside the maps can be resolved.
        // A null list stays null.
        batchValues = (List<Map<String, Object>>) in.readValue(IdsKvBatchValues.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(batchValues);
    }
}
