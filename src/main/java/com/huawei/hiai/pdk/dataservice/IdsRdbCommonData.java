/*
 * Carries an rdb request across a binder: the same five leading strings as the kv request, then a
 * list of row maps and an optional SearchCriteria. The parcel constructor reads the fields in the
 * order writeToParcel writes them, and CREATOR builds instances from a parcel through that
 * constructor.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Old-interface form of an rdb request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsRdbCommonData implements Parcelable {
    public static final Parcelable.Creator<IdsRdbCommonData> CREATOR = new Parcelable.Creator<IdsRdbCommonData>() {
        @Override
        public IdsRdbCommonData createFromParcel(Parcel in) {
            return new IdsRdbCommonData(in);
        }

        @Override
        public IdsRdbCommonData[] newArray(int size) {
            return new IdsRdbCommonData[size];
        }
    };

    private String caller;

    private String requestId;

    private String packageName;

    private String tableName;

    private String extension;

    private List<Map<String, Object>> values;

    private SearchCriteria searchCriteria;

    protected IdsRdbCommonData(Parcel in) {
        caller = in.readString();
        requestId = in.readString();
        packageName = in.readString();
        tableName = in.readString();
        extension = in.readString();
        // values is a list of maps rather than a single map, so several maps travel in one
        // request. It comes back as an ArrayList of HashMaps, or as null.
        values = (List<Map<String, Object>>) in.readValue(IdsRdbCommonData.class.getClassLoader());
        // SearchCriteria is read after the list, through its own class loader. A null criteria is
        // written as a null class name and comes back as null.
        searchCriteria = in.readParcelable(SearchCriteria.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(requestId);
        dest.writeString(packageName);
        dest.writeString(tableName);
        dest.writeString(extension);
        dest.writeValue(values);
        // The nested criteria is written last and receives the same flags, matching its position
        // in the parcel constructor.
        dest.writeParcelable(searchCriteria, flags);
    }
}
