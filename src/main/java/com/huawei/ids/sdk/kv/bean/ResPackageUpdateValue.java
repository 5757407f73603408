/*
 * Describes a resource package update by district, device type, product, ROM version and OS
 * version, plus a sub-resource name and version alongside a support flag. Gson maps each field to
 * its own key, with the flag stored under "supportSubRes". Instances come from the no-argument
 * constructor with setters, from the eight-argument constructor, or from the builder. The flag's
 * default, false, is defined in one place, $default$isSupportSubRes, and both the no-argument
 * constructor and the builder fall back to it.
 */
package com.huawei.ids.sdk.kv.bean;

import com.google.gson.annotations.SerializedName;

public class ResPackageUpdateValue {
    /**
     * The JSON key drops the "is" prefix of the field name, so JSON input must use
     * "supportSubRes".
     */
    @SerializedName("supportSubRes")
    private boolean isSupportSubRes = false;
    @SerializedName("district")
    private String district;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("productName")
    private String productName;
    @SerializedName("romVersion")
    private String romVersion;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("subResName")
    private String subResName;
    @SerializedName("subResVersion")
    private String subResVersion;

    /**
     * The builder's constructor is package-private, so code outside this package can get a builder
     * only through this method.
     */
    public static ResPackageUpdateValue.ResPackageUpdateValueBuilder builder() {
        return new ResPackageUpdateValue.ResPackageUpdateValueBuilder();
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getRomVersion() {
        return this.romVersion;
    }

    public String getSubResName() {
        return this.subResName;
    }

    public String getSubResVersion() {
        return this.subResVersion;
    }

    public boolean isSupportSubRes() {
        return this.isSupportSubRes;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setSubResName(String subResName) {
        this.subResName = subResName;
    }

    public void setSubResVersion(String subResVersion) {
        this.subResVersion = subResVersion;
    }

    public void setSupportSubRes(boolean isSupportSubRes) {
        this.isSupportSubRes = isSupportSubRes;
    }

    /**
     * The argument order differs from the field order: the flag comes sixth, between osVersion and
     * subResName, so callers passing arguments by position must follow this parameter list rather
     * than the field declarations.
     */
    public ResPackageUpdateValue(String district, String deviceType, String productName, String romVersion, String osVersion, boolean isSupportSubRes, String subResName, String subResVersion) {
        this.district = district;
        this.deviceType = deviceType;
        this.productName = productName;
        this.romVersion = romVersion;
        this.osVersion = osVersion;
        this.isSupportSubRes = isSupportSubRes;
        this.subResName = subResName;
        this.subResVersion = subResVersion;
    }

    public ResPackageUpdateValue() {
        // Sets the flag through the shared default method, repeating the field initializer's
        // false, so that this path and the builder agree on the default.
        this.isSupportSubRes = $default$isSupportSubRes();
    }

    private static boolean $default$isSupportSubRes() {
        return false;
    }

    public static class ResPackageUpdateValueBuilder {
        private String district;
        private String deviceType;
        private String productName;
        private String romVersion;
        private String osVersion;
        /**
         * Records whether isSupportSubRes(boolean) was ever called, so that build can tell an
         * unset flag apart from one explicitly set to false.
         */
        private boolean isSupportSubRes$set;
        private boolean isSupportSubRes;
        private String subResName;
        private String subResVersion;

        ResPackageUpdateValueBuilder() {
        }

        /**
         * Resolves the flag first, then passes all eight values in the constructor's parameter
         * order; every string left unset stays null.
         */
        public ResPackageUpdateValue build() {
            boolean isSupportSubRes = this.isSupportSubRes;
            // For example, builder().district("x").build() never sets the flag, so it takes
            // $default$isSupportSubRes(), which is false; builder().isSupportSubRes(true).build()
            // keeps true.
            if (!this.isSupportSubRes$set) {
                isSupportSubRes = ResPackageUpdateValue.$default$isSupportSubRes();
            }

            return new ResPackageUpdateValue(this.district, this.deviceType, this.productName, this.romVersion, this.osVersion, isSupportSubRes, this.subResName, this.subResVersion);
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder district(String district) {
            this.district = district;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder isSupportSubRes(boolean isSupportSubRes) {
            this.isSupportSubRes = isSupportSubRes;
            // Marking the flag as set makes build use the given value instead of the default, even
            // when that value is false.
            this.isSupportSubRes$set = true;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder romVersion(String romVersion) {
            this.romVersion = romVersion;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder subResName(String subResName) {
            this.subResName = subResName;
            return this;
        }

        public ResPackageUpdateValue.ResPackageUpdateValueBuilder subResVersion(String subResVersion) {
            this.subResVersion = subResVersion;
            return this;
        }

        /**
         * Prints the stored flag rather than the default that build would apply, so an unset flag
         * shows its field value, false.
         */
        public String toString() {
            return "ResPackageUpdateValue.ResPackageUpdateValueBuilder(district=" + this.district + ", deviceType=" + this.deviceType + ", productName=" + this.productName + ", romVersion=" + this.romVersion + ", osVersion=" + this.osVersion + ", isSupportSubRes=" + this.isSupportSubRes + ", subResName=" + this.subResName + ", subResVersion=" + this.subResVersion + ")";
        }
    }
}
