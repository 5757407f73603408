/*
 * Carries one schedule record (an API name, a call count, a package name and a run time) to
 * IReportCore.onScheduleReport. The Parcel constructor and writeToParcel share one field order:
 * string, int, string, long.
 */
package com.huawei.hiai.pdk.bigreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DScheduleInfo: the values one request or result carries across the binder.
 */
public class DScheduleInfo implements Parcelable {
    /**
     * Rebuilds a record from the stub's incoming data once the stub has seen a nonzero presence
     * flag.
     */
    public static final Creator<DScheduleInfo> CREATOR = new Creator<DScheduleInfo>() {
        @Override
        public DScheduleInfo createFromParcel(Parcel in) {
            return new DScheduleInfo(in);
        }

        @Override
        public DScheduleInfo[] newArray(int size) {
            return new DScheduleInfo[size];
        }
    };

    private String apiName;
    private int callTimes;
    private String packageName;
    private long runTime;

    public DScheduleInfo() {
    }

    /**
     * Reads apiName, callTimes, packageName, runTime. Swapping the two string reads would not
     * fail; it would silently exchange the API and package names.
     */
    protected DScheduleInfo(Parcel in) {
        apiName = in.readString();
        callTimes = in.readInt();
        packageName = in.readString();
        runTime = in.readLong();
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(int callTimes) {
        this.callTimes = callTimes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
     * The order here is the wire format. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiName);
        dest.writeInt(callTimes);
        dest.writeString(packageName);
        dest.writeLong(runTime);
    }
}
