/*
 * Carries the overall result of a batch kv call, a return code and a description, plus one
 * IdsResponseData per item. The fields cross the parcel in a fixed order that the constructor and
 * writeToParcel share, the int first and the list last.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Old-interface form of a batch of kv responses, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsResponseDataBatch implements Parcelable {
    public static final Parcelable.Creator<IdsResponseDataBatch> CREATOR = new Parcelable.Creator<IdsResponseDataBatch>() {
        @Override
        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        @Override
        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };

    private int retCode;

    private String description;

    private List<IdsResponseData> idsResponseDataList;

    protected IdsResponseDataBatch(Parcel in) {
        retCode = in.readInt();
        description = in.readString();
        // Each element is parcelled through IdsResponseData.writeToParcel, so a batch nests the
        // per-item layout inside this one. A null list comes back as null.
        idsResponseDataList = (List<IdsResponseData>) in.readValue(IdsResponseDataBatch.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(retCode);
        dest.writeString(description);
        dest.writeValue(idsResponseDataList);
    }
}
