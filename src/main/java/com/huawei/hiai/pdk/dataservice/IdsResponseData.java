/*
 * Carries one kv response across a binder call: a return code, a description, a data type and a
 * list of IdsMainData.IdsDataValues. writeToParcel and the parcel constructor keep the same field
 * order, the int first, then the two strings, then the list. A field added on one side only would
 * shift every later read on the other.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Old-interface form of a kv response, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsResponseData implements Parcelable {
    public static final Parcelable.Creator<IdsResponseData> CREATOR = new Parcelable.Creator<IdsResponseData>() {
        @Override
        public IdsResponseData createFromParcel(Parcel in) {
            return new IdsResponseData(in);
        }

        @Override
        public IdsResponseData[] newArray(int size) {
            return new IdsResponseData[size];
        }
    };

    private int retCode;

    private String description;

    private String dataType;

    private List<IdsMainData.IdsDataValues> idsDataValues;

    protected IdsResponseData(Parcel in) {
        retCode = in.readInt();
        description = in.readString();
        dataType = in.readString();
        // The list goes through writeValue and readValue, so its elements are rebuilt from their
        // written class names with this class's loader.
        idsDataValues = (List<IdsMainData.IdsDataValues>) in.readValue(IdsResponseData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(retCode);
        dest.writeString(description);
        dest.writeString(dataType);
        dest.writeValue(idsDataValues);
    }
}
