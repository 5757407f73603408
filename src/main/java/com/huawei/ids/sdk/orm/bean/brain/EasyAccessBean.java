/*
 * Carries one easy-access row both as an ORM entity and across processes. Each field's IdsColumn
 * gives its column name, and Lombok generates the getters, the setters and a no-argument
 * constructor. Parcelling is written by hand. writeToParcel and the Parcel constructor must handle
 * the ten fields in the same order and with the same types, or every later field is read from the
 * wrong bytes.
 */
package com.huawei.ids.sdk.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.sdk.orm.annotation.IdsColumn;
import com.huawei.ids.sdk.orm.annotation.IdsPrimaryKey;
import com.huawei.ids.sdk.orm.annotation.IdsTable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of the easy-access table (entities_easy_access), mapped by the ORM.
 */
@IdsTable(tableName = "entities_easy_access")
@Getter
@Setter
@NoArgsConstructor
public class EasyAccessBean implements Parcelable {
    /**
     * Rebuilds a bean through the protected Parcel constructor. newArray only allocates, leaving
     * every slot null.
     */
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

    @IdsPrimaryKey
    @IdsColumn(columnName = "_id")
    private long id;

    @IdsColumn(columnName = "tm")
    private long tm;

    @IdsColumn(columnName = "origText")
    private String origText;

    @IdsColumn(columnName = "intent")
    private String intent;

    @IdsColumn(columnName = "scenes")
    private String scenes;

    @IdsColumn(columnName = "confidence")
    private int confidence;

    @IdsColumn(columnName = "freq")
    private int freq;

    @IdsColumn(columnName = "score")
    private double score;

    @IdsColumn(columnName = "groupId")
    private int groupId;

    /**
     * The field is named extendedField but maps to the column extendField.
     */
    @IdsColumn(columnName = "extendField")
    private String extendedField;

    /**
     * Reads in exactly the order writeToParcel writes: two longs, three strings, two ints, a
     * double, an int and a string. Null strings survive the round trip, because Parcel writes a
     * marker for them.
     */
    protected EasyAccessBean(Parcel in) {
        id = in.readLong();
        tm = in.readLong();
        origText = in.readString();
        intent = in.readString();
        scenes = in.readString();
        confidence = in.readInt();
        freq = in.readInt();
        score = in.readDouble();
        groupId = in.readInt();
        extendedField = in.readString();
    }

    /**
     * 0 because the bean holds no file descriptors.
     */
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
