/*
 * Collects KvRequestData items in a list and moves that list across a Parcel. The list can be
 * filled one item at a time with appendIdsRequestData or replaced whole with setRequestDataList.
 * Each element is written as a Parcelable and rebuilt on read through KvRequestData's CREATOR.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.Packable;

import java.util.ArrayList;
import java.util.List;

public class KvRequestDataBatch implements Packable, Parcelable {
    private static final String TAG = "KvRequestDataBatch";
    private List<KvRequestData> requestDataList = new ArrayList<>();

    public static final Creator<KvRequestDataBatch> CREATOR = new Creator<KvRequestDataBatch>() {
        @Override
        public KvRequestDataBatch createFromParcel(Parcel in) {
            return new KvRequestDataBatch(in);
        }

        @Override
        public KvRequestDataBatch[] newArray(int size) {
            return new KvRequestDataBatch[size];
        }
    };

    public KvRequestDataBatch() {
    }

    public void appendIdsRequestData(KvRequestData kvRequestData) {
        requestDataList.add(kvRequestData);
    }

    /**
     * Returns the held list itself rather than a copy, so any change made through it also changes
     * this batch.
     */
    public List<KvRequestData> getRequestDataList() {
        return this.requestDataList;
    }

    public void setRequestDataList(List<KvRequestData> requestDataList) {
        this.requestDataList = requestDataList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.requestDataList);
    }

    protected KvRequestDataBatch(Parcel in) {
        // Reads back the list that writeList produced; the class loader is needed so that
        // KvRequestData elements can be found by their stored class name.
        this.requestDataList = in.readArrayList(this.getClass().getClassLoader());
    }
}
