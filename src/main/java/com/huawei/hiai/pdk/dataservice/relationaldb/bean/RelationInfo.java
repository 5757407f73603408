/*
 * Carries one search condition (a column name, a relation text and a value) across a binder
 * boundary. writeToParcel and the Parcel constructor handle the three fields in the same order:
 * two strings, then one tagged value.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of one condition of an rdb search, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class RelationInfo implements Parcelable {
    public static final Parcelable.Creator<RelationInfo> CREATOR = new Parcelable.Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in);
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };

    private String fieldName;

    private String relation;

    /**
     * Held as Object because writeValue tags the runtime type. Only types that Parcel can write
     * survive the round trip, and anything else fails at write time.
     */
    private Object value;

    protected RelationInfo(Parcel in) {
        fieldName = in.readString();
        relation = in.readString();
        // The class loader is passed so that a value which is itself a Parcelable can be
        // recreated. This read must stay third, after the two strings, to match writeToParcel.
        value = (Object) in.readValue(RelationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeString(relation);
        dest.writeValue(value);
    }
}
