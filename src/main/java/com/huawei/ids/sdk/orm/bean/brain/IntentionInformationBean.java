/*
 * Carries one intention row both as an ORM entity and across processes. Each field's IdsColumn
 * gives its column name, and Lombok generates the getters, the setters and a no-argument
 * constructor. writeToParcel and the Parcel constructor must handle the fourteen fields in the
 * same order and with the same types, because a parcel holds no field names and one mismatch
 * shifts every later read.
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
 * A row of the intention table (entities_intention_information), mapped by the ORM.
 */
@IdsTable(tableName = "entities_intention_information")
@Getter
@Setter
@NoArgsConstructor
public class IntentionInformationBean implements Parcelable {
    /**
     * Rebuilds a bean through the protected Parcel constructor. newArray only allocates, leaving
     * every slot null.
     */
    public static final Parcelable.Creator<IntentionInformationBean> CREATOR = new Parcelable.Creator<IntentionInformationBean>() {
        @Override
        public IntentionInformationBean createFromParcel(Parcel in) {
            return new IntentionInformationBean(in);
        }

        @Override
        public IntentionInformationBean[] newArray(int size) {
            return new IntentionInformationBean[size];
        }
    };

    @IdsPrimaryKey
    @IdsColumn(columnName = "_id")
    private long id;

    @IdsColumn(columnName = "tm")
    private long tm;

    @IdsColumn(columnName = "app")
    private String app;

    @IdsColumn(columnName = "origText")
    private String origText;

    @IdsColumn(columnName = "session")
    private String session;

    @IdsColumn(columnName = "intent")
    private String intent;

    /**
     * Travels through the parcel as an int, 1 for true and 0 for false.
     */
    @IdsColumn(columnName = "viaGreen")
    private boolean viaGreen;

    @IdsColumn(columnName = "scenes")
    private String scenes;

    @IdsColumn(columnName = "sessionStatus")
    private int sessionStatus;

    @IdsColumn(columnName = "predictedSessionStatus")
    private int predictedSessionStatus;

    @IdsColumn(columnName = "feedbackStatus")
    private int feedbackStatus;

    @IdsColumn(columnName = "ground")
    private String ground;

    @IdsColumn(columnName = "feedbackValue")
    private int feedbackValue;

    /**
     * The field is named extendedField but maps to the column extendField.
     */
    @IdsColumn(columnName = "extendField")
    private String extendedField;

    /**
     * Reads two longs, four strings, the boolean as an int, a string, three ints, a string, an int
     * and a string, mirroring writeToParcel step for step.
     */
    protected IntentionInformationBean(Parcel in) {
        id = in.readLong();
        tm = in.readLong();
        app = in.readString();
        origText = in.readString();
        session = in.readString();
        intent = in.readString();
        // Any non-zero int reads back as true, so the 1 written by writeToParcel gives true.
        viaGreen = in.readInt() != 0;
        scenes = in.readString();
        sessionStatus = in.readInt();
        predictedSessionStatus = in.readInt();
        feedbackStatus = in.readInt();
        ground = in.readString();
        feedbackValue = in.readInt();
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
        dest.writeString(app);
        dest.writeString(origText);
        dest.writeString(session);
        dest.writeString(intent);
        dest.writeInt(viaGreen ? 1 : 0);
        dest.writeString(scenes);
        dest.writeInt(sessionStatus);
        dest.writeInt(predictedSessionStatus);
        dest.writeInt(feedbackStatus);
        dest.writeString(ground);
        dest.writeInt(feedbackValue);
        dest.writeString(extendedField);
    }
}
