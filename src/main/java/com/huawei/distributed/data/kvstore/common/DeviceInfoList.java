package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DeviceInfoList used for transfer device info from ddmp
 *
 */
public class DeviceInfoList implements Parcelable {
    public static final Parcelable.Creator<DeviceInfoList> CREATOR = new Parcelable.Creator<DeviceInfoList>() {
        /**
         * Classes that create DeviceInfoList with specified Parcel
         *
         * @param parcel parcelable object
         * @return DeviceInfoList object
         */
        @Override
        public DeviceInfoList createFromParcel(Parcel parcel) {
            return new DeviceInfoList(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return DeviceInfoList[]
         */
        @Override
        public DeviceInfoList[] newArray(int size) {
            return new DeviceInfoList[size];
        }
    };

    private List<DeviceInfo> devices = new ArrayList<>();

    /**
     * Get the device list
     *
     * @return the device list
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Set the device list
     *
     * @param devices the device list
     */
    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    /**
     * DeviceInfoList override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Layout is -1 for a null or empty list; otherwise 1, the count, and then a 1 marker
        // before each device. The parcel constructor reads exactly this layout.
        if (Objects.isNull(devices) || devices.size() == 0) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(devices.size());
            for (DeviceInfo deviceInfo : devices) {
                parcel.writeInt(1);
                deviceInfo.writeToParcel(parcel, flag);
            }
        }
    }

    /**
     * DeviceInfoList override describeContents
     *
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public DeviceInfoList() {
    }

    private DeviceInfoList(Parcel parcel) {
        if (parcel.readInt() == -1) {
            return;
        }
        int length = parcel.readInt();
        // A count outside 0..512 is ignored, and the list stays empty without any devices being
        // read.
        if (length >= 0 && length <= 512) {
            devices = new ArrayList<>();
            for (int i = 0; i < length; ++i) {
                // A marker other than 1 stops reading, and the devices read so far are kept.
                if (parcel.readInt() != 1) {
                    return;
                }
                DeviceInfo deviceInfo = DeviceInfo.CREATOR.createFromParcel(parcel);
                // Null devices are skipped, so the list can be shorter than the count.
                if (deviceInfo != null) {
                    devices.add(deviceInfo);
                }
            }
        }
    }
}
