/*
 * Holds nine values (callState, callVersion, callingPid, callingUid, detailResult, interfaceName,
 * pkgName, result and runTime) and moves them across Binder as a Parcelable. Every field is a
 * plain value with a getter and a setter, and no field is computed or checked. The only logic is
 * serialization. writeToParcel and the Parcel constructor must list the nine fields in the same
 * order and read and write each one with the same type.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DInterfaceInfo: the values one request or result carries across the binder.
 */
public class DInterfaceInfo implements Parcelable {
    public static final Creator<DInterfaceInfo> CREATOR = new Creator<DInterfaceInfo>() {
        @Override
        public DInterfaceInfo createFromParcel(Parcel in) {
            return new DInterfaceInfo(in);
        }

        @Override
        public DInterfaceInfo[] newArray(int size) {
            return new DInterfaceInfo[size];
        }
    };

    private int callState;
    private String callVersion;
    private int callingPid;
    private int callingUid;
    private String detailResult;
    private String interfaceName;
    private String pkgName;
    private String result;
    private long runTime;

    public DInterfaceInfo() {
    }

    protected DInterfaceInfo(Parcel in) {
        // The reads mirror writeToParcel exactly: int, String, int, int, four Strings, then a
        // long. A mismatch in type or order would misread every field after it.
        callState = in.readInt();
        callVersion = in.readString();
        callingPid = in.readInt();
        callingUid = in.readInt();
        detailResult = in.readString();
        interfaceName = in.readString();
        pkgName = in.readString();
        result = in.readString();
        runTime = in.readLong();
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public String getCallVersion() {
        return callVersion;
    }

    public void setCallVersion(String callVersion) {
        this.callVersion = callVersion;
    }

    public int getCallingPid() {
        return callingPid;
    }

    /**
     * callingPid and callingUid hold whatever their setters were given; nothing in this class
     * fills them from the current Binder call.
     */
    public void setCallingPid(int callingPid) {
        this.callingPid = callingPid;
    }

    public int getCallingUid() {
        return callingUid;
    }

    public void setCallingUid(int callingUid) {
        this.callingUid = callingUid;
    }

    public String getDetailResult() {
        return detailResult;
    }

    public void setDetailResult(String detailResult) {
        this.detailResult = detailResult;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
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
     * flags is never consulted and every field is written unconditionally. Null strings are
     * included, and writeString encodes them so that readString returns null on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callState);
        dest.writeString(callVersion);
        dest.writeInt(callingPid);
        dest.writeInt(callingUid);
        dest.writeString(detailResult);
        dest.writeString(interfaceName);
        dest.writeString(pkgName);
        dest.writeString(result);
        dest.writeLong(runTime);
    }
}
