/*
 * Parcelable form of the search criteria: selected columns, order and descending columns, the
 * where-condition list with its parallel and/or flags, and the limit and start row.
 */
package com.huawei.ids.sdk.rdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;

/**
 * SearchCriteria
 */
public class SearchCriteria extends SearchCriteriaCore implements Parcelable {
    public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel parcel) {
            return new SearchCriteria(parcel);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them; reordering either
     * side would misread every later field.
     */
    protected SearchCriteria(Parcel parcel) {
        setSelectColumn(parcel.createStringArrayList());
        setOrderBy(parcel.readString());
        setDescBy(parcel.readString());
        setRelationInfoList(parcel.readArrayList(getClass().getClassLoader()));
        setAndList(parcel.readArrayList(getClass().getClassLoader()));
        setLimit(parcel.readInt());
        setStartRow(parcel.readInt());
    }

    /**
     * RdbBaseBuilder uses this for its default criteria; it sets no field.
     */
    public SearchCriteria() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(getSelectColumn());
        dest.writeString(getOrderBy());
        dest.writeString(getDescBy());
        // The list holds RelationInfo objects, each written through its own Parcelable support.
        dest.writeList(getRelationInfoList());
        dest.writeList(getAndList());
        dest.writeInt(getLimit());
        dest.writeInt(getStartRow());
    }
}
