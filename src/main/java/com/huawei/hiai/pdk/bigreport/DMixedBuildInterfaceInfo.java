/*
 * Holds seven numeric values for one call record and flattens them into a Parcel, so IReportCore's
 * proxy can send them and its stub can rebuild them. writeToParcel and the Parcel constructor must
 * walk the fields in the same order: six ints, then one long. The presence flag in front of the
 * fields is written and read by IReportCore, not here. An instance made with the no-argument
 * constructor holds zeros until its setters run.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DMixedBuildInterfaceInfo: the values one request or result carries across the binder.
 */
public class DMixedBuildInterfaceInfo implements Parcelable {
    /**
     * IReportCore's stub calls createFromParcel only after it reads a nonzero presence flag, so
     * this creator never sees a null record.
     */
    public static final Creator<DMixedBuildInterfaceInfo> CREATOR = new Creator<DMixedBuildInterfaceInfo>() {
        @Override
        public DMixedBuildInterfaceInfo createFromParcel(Parcel in) {
            return new DMixedBuildInterfaceInfo(in);
        }

        @Override
        public DMixedBuildInterfaceInfo[] newArray(int size) {
            return new DMixedBuildInterfaceInfo[size];
        }
    };

    private int callState;
    private int callingPid;
    private int callingUid;
    private int detailResult;
    private int interfaceId;
    private int result;
    private long runTime;

    public DMixedBuildInterfaceInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one read shifts every later field;
     * reading runTime as an int, for example, would take only half of its eight bytes.
     */
    protected DMixedBuildInterfaceInfo(Parcel in) {
        callState = in.readInt();
        callingPid = in.readInt();
        callingUid = in.readInt();
        detailResult = in.readInt();
        interfaceId = in.readInt();
        result = in.readInt();
        runTime = in.readLong();
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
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

    public int getDetailResult() {
        return detailResult;
    }

    public void setDetailResult(int detailResult) {
        this.detailResult = detailResult;
    }

    public int getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(int interfaceId) {
        this.interfaceId = interfaceId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The payload has a fixed size: 6 ints of 4 bytes plus one 8-byte long, 32 bytes in all. The
     * flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callState);
        dest.writeInt(callingPid);
        dest.writeInt(callingUid);
        dest.writeInt(detailResult);
        dest.writeInt(interfaceId);
        dest.writeInt(result);
        dest.writeLong(runTime);
    }
}
