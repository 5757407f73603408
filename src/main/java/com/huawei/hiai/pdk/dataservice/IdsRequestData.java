/*
 * Carries one kv request across a binder call as two nested parcelables, a main-data part and a
 * controls part. The parcel constructor reads the two fields in the same order writeToParcel
 * writes them, and CREATOR is the entry point Parcel uses to rebuild the object.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of a kv request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsRequestData implements Parcelable {
    public static final Parcelable.Creator<IdsRequestData> CREATOR = new Parcelable.Creator<IdsRequestData>() {
        @Override
        public IdsRequestData createFromParcel(Parcel in) {
            return new IdsRequestData(in);
        }

        @Override
        public IdsRequestData[] newArray(int size) {
            return new IdsRequestData[size];
        }
    };

    private IdsMainData idsMainData;

    private IdsControls idsControls;

    protected IdsRequestData(Parcel in) {
        // Each nested object is read with its own class's loader. A field that was null when
        // written comes back as null.
        idsMainData = in.readParcelable(IdsMainData.class.getClassLoader());
        idsControls = in.readParcelable(IdsControls.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(idsMainData, flags);
        dest.writeParcelable(idsControls, flags);
    }
}
