/*
 * Gson-mapped scheduling constraints for one class of update job: network type, charging, storage,
 * battery, screen and CPU conditions, plus delays and charge retry limits. isValid combines four
 * private range checks, and equality and hashing both rely on toString, which prints all eleven
 * fields.
 */
package com.huawei.hiai.plugin.update.silent.config;

import com.google.gson.annotations.SerializedName;

public class JobServiceConfig2 {
    @SerializedName("networkType")
    private int networkType;
    @SerializedName("storageNotLow")
    private boolean storageNotLow;
    @SerializedName("charging")
    private boolean charging;
    @SerializedName("chargingDelay")
    private int chargingDelay;
    @SerializedName("isNeedScreenOff")
    private boolean isNeedScreenOff;
    @SerializedName("cpuUsage")
    private int cpuUsage;
    @SerializedName("chargeRetryDelay")
    private int chargeRetryDelay;
    @SerializedName("chargeRetryCount")
    private int chargeRetryCount;
    @SerializedName("batteryNotLow")
    private boolean batteryNotLow;
    @SerializedName("cpuIdle")
    private boolean cpuIdle;

    @SerializedName("updateDelay")
    private int updateDelay;

    private boolean isChargeRetryCountValid() {
        return chargeRetryCount >= 0;
    }

    private boolean isCpuUsageValid() {
        return cpuUsage >= 0;
    }

    private boolean isDelayValid() {
        // chargeRetryDelay must be strictly positive while the other delays may be 0, so a
        // default-constructed object, with every number 0, fails isValid.
        return chargingDelay >= 0
                && updateDelay >= 0
                && chargeRetryDelay > 0;
    }

    private boolean isNetworkTypeValid() {
        // Only values 0 through 4 are accepted; 5 or -1 makes isValid false.
        return networkType >= 0
                && networkType <= 4;
    }

    public int getChargeRetryCount() {
        return chargeRetryCount;
    }

    public int getChargeRetryDelay() {
        return chargeRetryDelay;
    }

    public int getChargingDelay() {
        return chargingDelay;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public int getNetworkType() {
        return networkType;
    }

    @Override
    public boolean equals(Object obj) {
        // Two configs are equal when their toString outputs match, that is, when all eleven
        // printed fields agree.
        return obj != null && toString().equals(obj.toString());
    }

    public int getUpdateDelay() {
        return updateDelay;
    }

    public boolean isBatteryNotLow() {
        return batteryNotLow;
    }

    public boolean isCharging() {
        return charging;
    }

    @Override
    public int hashCode() {
        // Derived from the same string as equals, so equal objects always hash alike.
        return toString().hashCode();
    }

    public boolean isCpuIdle() {
        return cpuIdle;
    }

    public boolean isNeedScreenOff() {
        return isNeedScreenOff;
    }

    public boolean isStorageNotLow() {
        return storageNotLow;
    }

    public boolean isValid() {
        return isChargeRetryCountValid()
                && isDelayValid()
                && isCpuUsageValid()
                && isNetworkTypeValid();
    }

    @Override
    public String toString() {
        // The labels isStorageHigh and isBatteryHigh differ from the JSON keys storageNotLow and
        // batteryNotLow, so logs and the serialized form use different names.
        return "JobServiceConfig" + "{"
                + "networkType=" + networkType
                + ", isStorageHigh=" + storageNotLow
                + ", isCharging=" + charging
                + ", chargingDelay=" + chargingDelay
                + ", isNeedScreenOff=" + isNeedScreenOff
                + ", cpuUsage=" + cpuUsage
                + ", chargeRetryDelay=" + chargeRetryDelay
                + ", chargeRetryCount=" + chargeRetryCount
                + ", isBatteryHigh=" + batteryNotLow
                + ", isCpuIdle=" + cpuIdle
                + ", updateDelay=" + updateDelay
                + "}";
    }
}
