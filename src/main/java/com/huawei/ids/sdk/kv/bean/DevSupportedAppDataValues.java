/*
 * Pairs an app operate value with an integer data version. There is no no-argument constructor, so
 * both values must come through the two-argument constructor, and the setters can change them
 * afterwards.
 */
package com.huawei.ids.sdk.kv.bean;

public class DevSupportedAppDataValues {
    private DevSupportedAppOperateValue devSupportedAppQueryValue;
    private int dataVersion;

    public DevSupportedAppDataValues(DevSupportedAppOperateValue devSupportedAppQueryValue, int dataVersion) {
        this.devSupportedAppQueryValue = devSupportedAppQueryValue;
        this.dataVersion = dataVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public DevSupportedAppOperateValue getDevSupportedAppQueryValue() {
        return devSupportedAppQueryValue;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setDevSupportedAppQueryValue(DevSupportedAppOperateValue devSupportedAppQueryValue) {
        this.devSupportedAppQueryValue = devSupportedAppQueryValue;
    }

    /**
     * Embeds the nested value's own toString, for example
     * "DevSupportedAppDataValues(devSupportedAppQueryValue=DevSupportedAppOperateValue(packageName=a,
     * appId=1), dataVersion=2)".
     */
    public String toString() {
        return "DevSupportedAppDataValues(devSupportedAppQueryValue=" + this.getDevSupportedAppQueryValue() + ", dataVersion=" + this.getDataVersion() + ")";
    }
}
