/*
 * Identifies an app by package name and numeric id, and Gson maps these to the JSON keys
 * "packageName" and "appId", which match the field names. Instances come from the no-argument
 * constructor plus setters, from the two-argument constructor, or from the builder.
 */
package com.huawei.ids.sdk.kv.bean;

import com.google.gson.annotations.SerializedName;

public class DevSupportedAppOperateValue {
    @SerializedName(
        value = "packageName"
    )
    private String packageName;
    @SerializedName(
        value = "appId"
    )
    private long appId;

    public DevSupportedAppOperateValue() {
    }

    /**
     * The builder's constructor is package-private, so code outside this package can obtain a
     * builder only through this method.
     */
    public static DevSupportedAppOperateValue.DevSupportedAppOperateValueBuilder builder() {
        return new DevSupportedAppOperateValue.DevSupportedAppOperateValueBuilder();
    }

    public long getAppId() {
        return this.appId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String toString() {
        return "DevSupportedAppOperateValue(packageName=" + this.getPackageName() + ", appId=" + this.getAppId() + ")";
    }

    public DevSupportedAppOperateValue(String packageName, long appId) {
        this.packageName = packageName;
        this.appId = appId;
    }

    /**
     * Keeps its own copies of both values and passes them to the two-argument constructor in
     * build. Values left unset stay null for packageName and 0 for appId, so
     * builder().packageName("a").build() yields appId 0.
     */
    public static class DevSupportedAppOperateValueBuilder {
        private String packageName;
        private long appId;

        DevSupportedAppOperateValueBuilder() {
        }

        public DevSupportedAppOperateValue.DevSupportedAppOperateValueBuilder appId(long appId) {
            this.appId = appId;
            return this;
        }

        public DevSupportedAppOperateValue build() {
            return new DevSupportedAppOperateValue(this.packageName, this.appId);
        }

        public DevSupportedAppOperateValue.DevSupportedAppOperateValueBuilder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public String toString() {
            return "DevSupportedAppOperateValue.DevSupportedAppOperateValueBuilder(packageName=" + this.packageName + ", appId=" + this.appId + ")";
        }
    }
}
