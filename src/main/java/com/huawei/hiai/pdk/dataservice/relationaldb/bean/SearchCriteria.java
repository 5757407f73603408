/*
 * Packs a whole search for parcelling: the conditions, a list of booleans joining them, the
 * columns to return, two sort-column texts and a row window. The Parcel constructor reads exactly
 * what writeToParcel writes, in the same order: three lists as tagged values, then two strings,
 * then two ints. Reordering one side alone shifts every later field.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Old-interface form of an rdb search, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class SearchCriteria implements Parcelable {
    public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel in) {
            return new SearchCriteria(in);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };

    /**
     * Written with writeValue, so a null list goes out as a null tag and comes back null rather
     * than empty.
     */
    private List<RelationInfo> relationInfoList;

    /**
     * A plain list of Booleans with no index link to relationInfoList. Any pairing between the two
     * lists is left to whoever reads them.
     */
    private List<Boolean> andList;

    private List<String> selectColumn;

    private String orderBy;

    private String descBy;

    /**
     * Defaults to 0, like startRow, when built with the no-argument constructor and never set.
     */
    private int limit;

    private int startRow;

    protected SearchCriteria(Parcel in) {
        // The class loader lets readValue rebuild the RelationInfo elements inside the list. The
        // cast is unchecked, so a list of another type would only fail when its elements are used.
        relationInfoList = (List<RelationInfo>) in.readValue(SearchCriteria.class.getClassLoader());
        andList = (List<Boolean>) in.readValue(SearchCriteria.class.getClassLoader());
        selectColumn = (List<String>) in.readValue(SearchCriteria.class.getClassLoader());
        orderBy = in.readString();
        descBy = in.readString();
        // The ints are read after both strings, the same order they are written in.
        limit = in.readInt();
        startRow = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(relationInfoList);
        dest.writeValue(andList);
        dest.writeValue(selectColumn);
        dest.writeString(orderBy);
        dest.writeString(descBy);
        dest.writeInt(limit);
        dest.writeInt(startRow);
    }
}
