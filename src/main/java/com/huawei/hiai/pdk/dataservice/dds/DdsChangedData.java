/*
 * Carries the changes one device reports: its id plus the inserted, updated and deleted rows, each
 * row a map of String to String. The parcel constructor reads the id, then the three lists, in the
 * same order writeToParcel writes them. Swapping two list lines on one side only would silently
 * swap inserted, updated and deleted rows. IDdsDataObserverBinder passes this object to onChange.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Old-interface form of the changes a distributed kv store reports, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class DdsChangedData implements Parcelable {
    public static final Parcelable.Creator<DdsChangedData> CREATOR = new Parcelable.Creator<DdsChangedData>() {
        @Override
        public DdsChangedData createFromParcel(Parcel in) {
            return new DdsChangedData(in);
        }

        @Override
        public DdsChangedData[] newArray(int size) {
            return new DdsChangedData[size];
        }
    };

    private String deviceId;

    private List<Map<String, String>> insertedData;

    private List<Map<String, String>> updatedData;

    private List<Map<String, String>> deletedData;

    protected DdsChangedData(Parcel in) {
        deviceId = in.readString();
        // Each list holds maps, so writeValue nests a map tag for every row. A null list stays
        // null.
        insertedData = (List<Map<String, String>>) in.readValue(DdsChangedData.class.getClassLoader());
        updatedData = (List<Map<String, String>>) in.readValue(DdsChangedData.class.getClassLoader());
        deletedData = (List<Map<String, String>>) in.readValue(DdsChangedData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeValue(insertedData);
        dest.writeValue(updatedData);
        dest.writeValue(deletedData);
    }
}
