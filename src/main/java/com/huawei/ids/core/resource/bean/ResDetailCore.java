/*
 * Gson-mapped description of one downloadable resource: its id, version, domain, size, download
 * URL, digest, app-defined field, sub-resource flag, sub-resource name and version, and priority.
 * JSON may name the id either resId or res_id, and the priority either resPriority or priority.
 * Instances come from Gson, from the two Lombok constructors, or from the nested builder, whose
 * build() feeds the all-args constructor. ResourceMapper uses that builder to rebuild an instance
 * from a flat map. getResVersionInfo joins the version parts into one string, and valueEquals
 * compares all eleven fields.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Objects;

/**
 * The generated all-args constructor takes its parameters in field declaration order, and
 * ResDetailCoreBuilder.build() passes its values by position in that same order. Moving, adding or
 * removing a field therefore means updating build() too, and because several fields are Strings, a
 * mismatch would still compile. The no-args constructor leaves every reference field null and
 * isSupportSub false.
 */
@AllArgsConstructor
@NoArgsConstructor
public class ResDetailCore {
    /**
     * resource id.
     */
    @Getter
    @Setter
    @SerializedName(value = "resId", alternate = {"res_id"})
    private String resId;

    /**
     * resource version.
     */
    @Getter
    @Setter
    @SerializedName("resVersion")
    private String resVersion;

    /**
     * Resource domain.
     */
    @Getter
    @Setter
    @SerializedName("domain")
    private String domain;

    /**
     * Resource size.
     */
    @Getter
    @Setter
    @SerializedName("resSize")
    private Integer resSize;

    /**
     * Resource download path.
     */
    @Getter
    @Setter
    @SerializedName("resUrl")
    private String resUrl;

    /**
     * Resource digest.
     */
    @Getter
    @Setter
    @SerializedName("resDigest")
    private String resDigest;

    /**
     * App custom field.
     */
    @Getter
    @Setter
    @SerializedName("appCustom")
    private String appCustom;

    /**
     * Has subResource.
     */
    @Getter
    @Setter
    @SerializedName("supportSubRes")
    private boolean isSupportSub;

    /**
     * Subresource name.
     */
    @Getter
    @Setter
    @SerializedName("subResName")
    private String subResName;

    /**
     * Subresource version.
     */
    @Getter
    @Setter
    @SerializedName("subResVersion")
    private String subResVersion;

    /**
     * resPriority Specifies the priority.
     */
    @SerializedName(value = "resPriority", alternate = {"priority"})
    @Getter
    @Setter
    private String priority;

    /**
     * Get resVersionInfo: the resource version followed by the sub resource name and version.
     *
     * @return {@link String}
     */
    public String getResVersionInfo() {
        // Parts are joined with no separator, and a null sub-resource name or version adds
        // nothing. So version 1.0 with sub-resource a and sub-version 2 gives 1.0a2, while 1.0
        // with both sub fields null gives 1.0. A null resVersion is rendered as the text null by
        // string concatenation.
        return resVersion + (subResName != null ? subResName : "") + (subResVersion != null ? subResVersion : "");
    }

    /**
     * Compares every field, including isSupportSub and priority, through Objects.equals, so two
     * null values count as equal. The argument itself must not be null, since its getters are
     * called directly.
     */
    public boolean valueEquals(ResDetailCore o) {
        return Objects.equals(resId, o.getResId())
                && Objects.equals(resVersion, o.getResVersion())
                && Objects.equals(domain, o.getDomain())
                && Objects.equals(resSize, o.getResSize())
                && Objects.equals(resUrl, o.getResUrl())
                && Objects.equals(resDigest, o.getResDigest())
                && Objects.equals(appCustom, o.getAppCustom())
                && Objects.equals(isSupportSub, o.isSupportSub())
                && Objects.equals(subResName, o.getSubResName())
                && Objects.equals(subResVersion, o.getSubResVersion())
                && Objects.equals(priority, o.getPriority());
    }

    /**
     * This is the only way to obtain a builder from outside the package, because the builder's
     * constructor is package-private.
     */
    public static ResDetailCoreBuilder builder() {
        return new ResDetailCoreBuilder();
    }

    /**
     * Builder for ResDetailCore.
     */
    public static class ResDetailCoreBuilder {
        /**
         * resource id.
         */
        private String resId;

        /**
         * resource version.
         */
        private String resVersion;

        /**
         * Resource domain.
         */
        private String domain;

        /**
         * Resource size.
         */
        private Integer resSize;

        /**
         * Resource download path.
         */
        private String resUrl;

        /**
         * Resource digest.
         */
        private String resDigest;

        /**
         * App custom field.
         */
        private String appCustom;

        /**
         * Has subResource.
         */
        private boolean isSupportSub;

        /**
         * Subresource name.
         */
        private String subResName;

        /**
         * Subresource version.
         */
        private String subResVersion;

        /**
         * Priority.
         */
        private String priority;

        ResDetailCoreBuilder() {

        }

        /**
         * Each setter stores one value and returns this so calls can be chained; calling the same
         * setter twice keeps the last value.
         */
        public ResDetailCore.ResDetailCoreBuilder appCustom(String appCustom) {
            this.appCustom = appCustom;
            return this;
        }

        /**
         * Each call creates a new ResDetailCore from the current values, so one builder can
         * produce several instances. Fields never set stay null, and isSupportSub stays false.
         */
        public ResDetailCore build() {
            return new ResDetailCore(
                    this.resId, this.resVersion, this.domain, this.resSize,
                    this.resUrl, this.resDigest, this.appCustom, this.isSupportSub,
                    this.subResName, this.subResVersion, this.priority
            );
        }

        public ResDetailCore.ResDetailCoreBuilder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder isSupportSub(boolean isSupportSub) {
            this.isSupportSub = isSupportSub;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder priority(String priority) {
            this.priority = priority;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder resDigest(String resDigest) {
            this.resDigest = resDigest;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder resId(String resId) {
            this.resId = resId;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder resSize(Integer resSize) {
            this.resSize = resSize;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder resUrl(String resUrl) {
            this.resUrl = resUrl;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder resVersion(String resVersion) {
            this.resVersion = resVersion;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder subResName(String subResName) {
            this.subResName = subResName;
            return this;
        }

        public ResDetailCore.ResDetailCoreBuilder subResVersion(String subResVersion) {
            this.subResVersion = subResVersion;
            return this;
        }

        @Override
        public String toString() {
            // Lists every pending value, with unset fields printed as null.
            return "ResDetailCore.ResDetailCoreBuilder(resId=" + this.resId
                    + ", resVersion=" + this.resVersion
                    + ", domain=" + this.domain
                    + ", resSize=" + this.resSize
                    + ", resUrl=" + this.resUrl
                    + ", resDigest=" + this.resDigest
                    + ", appCustom=" + this.appCustom
                    + ", isSupportSub=" + this.isSupportSub
                    + ", subResName=" + this.subResName
                    + ", subResVersion=" + this.subResVersion
                    + ", priority=" + this.priority + ")";
        }
    }
}
