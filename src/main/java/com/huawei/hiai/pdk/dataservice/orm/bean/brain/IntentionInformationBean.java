/*
 * Carries one intention row across a binder call as fourteen fields in a fixed order: id and tm as
 * longs, then app, origText, session and intent as strings, then viaGreen, scenes, three status
 * ints, ground, feedbackValue and extendedField. The parcel constructor reads each field from the
 * same position writeToParcel writes it to. A field added on one side only would shift every later
 * read.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of an intention row, as old clients send it; BeanConverter maps it.
 */
@Getter
@Setter
@NoArgsConstructor
public class IntentionInformationBean implements Parcelable {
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

    private long id;

    private long tm;

    private String app;

    private String origText;

    private String session;

    private String intent;

    private boolean viaGreen;

    private String scenes;

    private int sessionStatus;

    private int predictedSessionStatus;

    private int feedbackStatus;

    private String ground;

    private int feedbackValue;

    private String extendedField;

    protected IntentionInformationBean(Parcel in) {
        id = in.readLong();
        tm = in.readLong();
        app = in.readString();
        origText = in.readString();
        session = in.readString();
        intent = in.readString();
        // viaGreen crosses as an int: writeToParcel sends 1 for true and 0 for false, and any
        // non-zero int reads back as true.
        viaGreen = in.readInt() != 0;
        scenes = in.readString();
        sessionStatus = in.readInt();
        predictedSessionStatus = in.readInt();
        feedbackStatus = in.readInt();
        ground = in.readString();
        feedbackValue = in.readInt();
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
        dest.writeString(app);
        dest.writeString(origText);
        dest.writeString(session);
        dest.writeString(intent);
        // This line must stay the counterpart of the int-to-boolean read in the constructor.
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
