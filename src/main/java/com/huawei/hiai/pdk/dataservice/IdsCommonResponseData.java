/*
 * Carries a response across a binder as a return code, a description and a list of row maps. The
 * parcel constructor must read the fields in exactly the order writeToParcel writes them: int,
 * then string, then the list as one generic value. CREATOR calls that constructor when a parcel is
 * unpacked.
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
 * Old-interface form of a kvSync, rdb, dds or authority response, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsCommonResponseData implements Parcelable {
    public static final Parcelable.Creator<IdsCommonResponseData> CREATOR = new Parcelable.Creator<IdsCommonResponseData>() {
        @Override
        public IdsCommonResponseData createFromParcel(Parcel in) {
            return new IdsCommonResponseData(in);
        }

        @Override
        public IdsCommonResponseData[] newArray(int size) {
            return new IdsCommonResponseData[size];
        }
    };

    private int retCode;

    private String description;

    private List<Map<String, Object>> dataValues;

    protected IdsCommonResponseData(Parcel in) {
        retCode = in.readInt();
        description = in.readString();
        // The unchecked cast is not verified element by element, so a wrongly shaped list only
        // fails when one of its values is used. Lists come back as ArrayList, and the maps inside
        // them as HashMap.
        dataValues = (List<Map<String, Object>>) in.readValue(IdsCommonResponseData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(retCode);
        dest.writeString(description);
        // writeValue accepts only types Parcel knows, such as strings, numbers, lists, maps and
        // Parcelables. Any other value inside a map makes it throw a RuntimeException.
        dest.writeValue(dataValues);
    }
}
