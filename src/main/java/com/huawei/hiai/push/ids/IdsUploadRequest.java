/*
 * Request body for an IDS token subscription. The token constructor fills every field from device,
 * UDID and app-version utilities. toJson2 serializes the object with Gson, using the
 * SerializedName keys as JSON field names. toString gives a readable summary of all fields except
 * deviceId.
 */
package com.huawei.hiai.push.ids;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.UdidUtil;

import java.util.concurrent.atomic.AtomicLong;

public class IdsUploadRequest {
    /**
     * Id of this request.
     */
    @SerializedName("requestId")
    private String requestId;

    /**
     *The calling package name.
     */
    @SerializedName("callingUid")
    private String callingUid;

    /**
     *The deviceID number.
     */
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * device token.
     */
    @SerializedName("deviceToken")
    private String deviceToken;

    /**
     * The deviceType.
     */
    @SerializedName("deviceType")
    private String deviceType;

    /**
     * The product Name.
     */
    @SerializedName("productName")
    private String productName;

    /**
     * The OS version.
     */
    @SerializedName("osVersion")
    private String osVersion;

    /**
     * The Rom version.
     */
    @SerializedName("romVersion")
    private String romVersion;

    /**
     *The application version.
     */
    @SerializedName("appVersion")
    private String appVersion;

    /**
     * Constructor.
     */
    public IdsUploadRequest(String token) {
        requestId = String.valueOf(new AtomicLong(0L).getAndIncrement());
        // Holds the package name string "com.huawei.hiai", not a numeric uid.
        callingUid = "com.huawei.hiai";
        // The only field that toString leaves out.
        deviceId = UdidUtil.getUdid();
        deviceToken = token;
        // The build characteristics value, the same one PushManager compares with "car".
        deviceType = DeviceUtil2.getBuildCharacteristics();
        productName = DeviceUtil2.getProduct();
        osVersion = DeviceUtil2.getOsVersionString();
        romVersion = DeviceUtil2.getDisplayId();
        appVersion = AppUtil.getVersionName(AppContextHolder.getAppContext());
    }

    /**
     * Converting Java Objects to JSON Strings.
     */
    public String toJson2() {
        // A new Gson is built on each call. By default Gson omits null fields, so an object from
        // the no-arg constructor serializes as {}.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Labels each value with an "m" prefix. 100 is only the builder's initial capacity, and
        // the builder grows as needed.
        return new StringBuilder(100).
                append("IdsUploadRequest{").append("mRequestId: ").append(requestId).append(", ").
                append("mCallingUid: ").append(callingUid).append(", ").
                append("mDeviceToken: ").append(deviceToken).append(", ").
                append("mDeviceType: ").append(deviceType).append(", ").
                append("mProductName: ").append(productName).append(", ").
                append("mOsVersion: ").append(osVersion).append(", ").
                append("mRomVersion: ").append(romVersion).append(", ").
                append("mAppVersion: ").append(appVersion).append("}").
                toString();
    }

    /**
     * Leaves every field null.
     */
    public IdsUploadRequest() {
    }
}
