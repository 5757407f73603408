/*
 * Holds one where-condition as a field name, a value and a relation keyword, and makes it
 * parcelable; WhereBuilder creates one for each comparison call.
 */
package com.huawei.ids.sdk.rdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.rdb.RelationInfoCore;

public class RelationInfo extends RelationInfoCore implements Parcelable {
    public RelationInfo(String fieldName, Object value, String relation) {
        setFieldName(fieldName);
        setValue(value);
        setRelation(relation);
    }

    public static final Creator<RelationInfo> CREATOR = new Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in);
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the three fields in the order writeToParcel writes them; the value goes through
     * readValue, so it can be any type that Parcel.writeValue supports.
     */
    protected RelationInfo(Parcel parcel) {
        setFieldName(parcel.readString());
        setValue(parcel.readValue(getClass().getClassLoader()));
        setRelation(parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getFieldName());
        dest.writeValue(getValue());
        dest.writeString(getRelation());
    }
}
