/*
 * Groups several IdsKvResponseData results under one overall return code and description for
 * multi-key queries, and moves them across processes as a Parcelable. Results are added one at a
 * time with appendIdsResponseData or set as a whole list. The Parcel form holds the code, then the
 * description, then the list.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.Packable;

import java.util.ArrayList;
import java.util.List;

/**
 * KV multi keys Query returned data
 *
 */
public class IdsKvResponseDataBatch implements Packable, Parcelable {

    /**
     * Starts as a mutable empty list, so appending works on a batch made with the no-argument
     * constructor.
     */
    private List<IdsKvResponseData> responseDataList = new ArrayList<>();

    private int retCode;

    private String description;

    private static final String TAG = "IdsKvResponseDataBatch";

    public IdsKvResponseDataBatch() {

    }

    /**
     * Appends to whatever list is currently held. After the two-argument constructor or
     * setResponseDataList, that is the caller's own list, which must accept additions.
     */
    public void appendIdsResponseData(IdsKvResponseData responseData) {
        this.responseDataList.add(responseData);
    }

    public String getDescription() {
        return description;
    }

    public List<IdsKvResponseData> getResponseDataList() {
        return responseDataList;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResponseDataList(List<IdsKvResponseData> responseDataList) {
        this.responseDataList = responseDataList;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.retCode);
        dest.writeString(this.description);
        // writeList tags each element with its type. The reader therefore needs a class loader
        // that can find IdsKvResponseData.
        dest.writeList(this.responseDataList);
    }

    public IdsKvResponseDataBatch(IdsStatusCode status) {
        // Uses a fresh mutable list, so later appends are accepted.
        this(status, new ArrayList<>(0));
    }



    /**
     * Constructors for IdsKvResponse Data
     *
     * @param status        Return value code
     * @param responseData  IdsKvResponseData
     */
    public IdsKvResponseDataBatch(IdsStatusCode status, List<IdsKvResponseData> responseData) {
        // With a null status, retCode stays 0 and description stays null.
        if (status != null) {
            this.retCode = status.getCode();
            this.description = status.getMessage();
        }
        this.responseDataList = responseData;
    }

    /**
     * Parcelable create object
     */
    public static final Parcelable.Creator<IdsKvResponseDataBatch> CREATOR = new Parcelable.Creator<IdsKvResponseDataBatch>() {
        @Override
        public IdsKvResponseDataBatch createFromParcel(Parcel source) {
            return new IdsKvResponseDataBatch(source);
        }

        @Override
        public IdsKvResponseDataBatch[] newArray(int size) {
            return new IdsKvResponseDataBatch[size];
        }
    };

    /**
     * Reads the object from the parcel
     *
     * @param in Parcel
     */
    protected IdsKvResponseDataBatch(Parcel in) {
        this.retCode = in.readInt();
        this.description = in.readString();
        // Returns an unchecked raw list whose elements are loaded with this class's class loader.
        // It reads after the code and description, matching the write order.
        this.responseDataList = in.readArrayList(getClass().getClassLoader());
    }
}
