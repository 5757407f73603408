/*
 * Carries a device id and name across a Parcel as two plain strings with no field tags, so the
 * writer and the reader must agree on their order.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device as DeviceInfoList carries it: its id and name, in that parcel order.
 */
public class DeviceInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first readString is the id and the
            // second is the name, the order writeToParcel wrote them.
            return new DeviceInfo(parcel.readString(), parcel.readString());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private final String deviceId;

    private final String deviceName;

    public DeviceInfo(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(deviceId);
        parcel.writeString(deviceName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
