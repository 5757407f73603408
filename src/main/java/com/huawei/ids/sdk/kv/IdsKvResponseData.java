/*
 * Carries a KV query result across processes: a data type, a return code, a description and a
 * typed list of data values. It can be created from an IdsStatusCode, which supplies the code and
 * message. It is written and read in that field order.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.IdsStatusCode;

import java.util.Collections;
import java.util.List;

/**
 * KV Query returned data
 *
 */
public class IdsKvResponseData extends KvResponseData implements Parcelable {

    /**
     * Starts as an immutable empty list, so adding through the getter before a setter replaces it
     * would throw UnsupportedOperationException.
     */
    private List<KvMainData.IdsDataValues> idsDataValues = Collections.emptyList();

    private static final String TAG = "IdsKvResponseData";

    public IdsKvResponseData() {

    }

    public List<KvMainData.IdsDataValues> getIdsDataValues() {
        return idsDataValues;
    }

    public void setIdsDataValues(List<KvMainData.IdsDataValues> idsDataValues) {
        this.idsDataValues = idsDataValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getDataType());
        dest.writeInt(this.getRetCode());
        dest.writeString(this.getDescription());
        // Pairs with createTypedArrayList and IdsDataValues.CREATOR on the reading side. A null
        // list is written as a marker and reads back as null.
        dest.writeTypedList(this.idsDataValues);
    }

    /**
     * Leaves dataType unset and uses an immutable empty list for the values.
     */
    public IdsKvResponseData(IdsStatusCode status) {
        this(status, Collections.emptyList());
    }

    /**
     * Constructors for IdsKvResponse Data
     *
     * @param status        Return value code
     * @param idsDataValues KvMainData.IdsDataValues
     */
    public IdsKvResponseData(IdsStatusCode status, List<KvMainData.IdsDataValues> idsDataValues) {
        // status is dereferenced here, so it must not be null. In contrast, the batch class skips
        // a null status.
        this.setRetCode(status.getCode());
        this.setDescription(status.getMessage());
        this.idsDataValues = idsDataValues;
    }

    /**
     * Parcelable create object
     */
    public static final Parcelable.Creator<IdsKvResponseData> CREATOR = new Parcelable.Creator<IdsKvResponseData>() {
        @Override
        public IdsKvResponseData createFromParcel(Parcel source) {
            return new IdsKvResponseData(source);
        }

        @Override
        public IdsKvResponseData[] newArray(int size) {
            return new IdsKvResponseData[size];
        }
    };

    /**
     * Reads the object from the parcel
     *
     * @param in Parcel
     */
    protected IdsKvResponseData(Parcel in) {
        // Reads in the order written: data type, code, description, values. A mismatch would
        // misread everything after it.
        this.setDataType(in.readString());
        this.setRetCode(in.readInt());
        this.setDescription(in.readString());
        this.setIdsDataValues(in.createTypedArrayList(KvMainData.IdsDataValues.CREATOR));
    }
}
