/*
 * Carries one operation record, made of two ints, two strings and a long, across the binder for
 * IReportCore.onOperationReport. The fields are written and read in one fixed order, and the
 * presence flag before them belongs to the caller in IReportCore.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DOperationInfo: the values one request or result carries across the binder.
 */
public class DOperationInfo implements Parcelable {
    /**
     * IReportCore's stub calls createFromParcel only after a nonzero presence flag, so a null
     * record never reaches it.
     */
    public static final Creator<DOperationInfo> CREATOR = new Creator<DOperationInfo>() {
        @Override
        public DOperationInfo createFromParcel(Parcel in) {
            return new DOperationInfo(in);
        }

        @Override
        public DOperationInfo[] newArray(int size) {
            return new DOperationInfo[size];
        }
    };

    private int callingPid;
    private int callingUid;
    private String operationName;
    private long operationTime;
    private String result;

    public DOperationInfo() {
    }

    /**
     * Must mirror writeToParcel: pid, uid, name, time, result. Parcel's writeString and readString
     * keep null, so a null name or result comes back as null.
     */
    protected DOperationInfo(Parcel in) {
        callingPid = in.readInt();
        callingUid = in.readInt();
        operationName = in.readString();
        operationTime = in.readLong();
        result = in.readString();
    }

    public int getCallingPid() {
        return callingPid;
    }

    public void setCallingPid(int callingPid) {
        this.callingPid = callingPid;
    }

    public int getCallingUid() {
        return callingUid;
    }

    public void setCallingUid(int callingUid) {
        this.callingUid = callingUid;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, so the layout is the same whether or not the object is a
     * return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callingPid);
        dest.writeInt(callingUid);
        dest.writeString(operationName);
        dest.writeLong(operationTime);
        dest.writeString(result);
    }
}
