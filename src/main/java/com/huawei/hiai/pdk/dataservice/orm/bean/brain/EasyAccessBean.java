/*
 * Carries one easy-access row across a binder call as ten fields in a fixed order: two longs,
 * three strings, two ints, a double, an int and a final string. The parcel constructor mirrors
 * writeToParcel field for field, because Parcel stores values by position only. Reading an int
 * where a long was written would misalign every field after it.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of an easy-access row, as old clients send it; BeanConverter maps it.
 */
@Getter
@Setter
@NoArgsConstructor
public class EasyAccessBean implements Parcelable {
    public static final Parcelable.Creator<EasyAccessBean> CREATOR = new Parcelable.Creator<EasyAccessBean>() {
        @Override
        public EasyAccessBean createFromParcel(Parcel in) {
            return new EasyAccessBean(in);
        }

        @Override
        public EasyAccessBean[] newArray(int size) {
            return new EasyAccessBean[size];
        }
    };

    private long id;

    private long tm;

    private String origText;

    private String intent;

    private String scenes;

    private int confidence;

    private int freq;

    private double score;

    private int groupId;

    private String extendedField;

    protected EasyAccessBean(Parcel in) {
        // No field is checked here. A string that was null when written comes back null.
        id = in.readLong();
        tm = in.readLong();
        origText = in.readString();
        intent = in.readString();
        scenes = in.readString();
        confidence = in.readInt();
        freq = in.readInt();
        // score is the only double, and it sits between freq and groupId on both sides.
        score = in.readDouble();
        groupId = in.readInt();
        extendedField = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(tm);
        dest.writeString(origText);
        dest.writeString(intent);
        dest.writeString(scenes);
        dest.writeInt(confidence);
        dest.writeInt(freq);
        dest.writeDouble(score);
        dest.writeInt(groupId);
        dest.writeString(extendedField);
    }
}
