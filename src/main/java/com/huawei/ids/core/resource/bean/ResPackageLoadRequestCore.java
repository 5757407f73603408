/*
 * Gson-mapped request naming one resource package to load. It gives the resource id, version and
 * domain, plus the device type, product name, ROM, OS and app versions the package is meant for.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-args constructor takes all eight fields as Strings in declaration order, so reordering
 * fields silently swaps arguments at call sites.
 */
@NoArgsConstructor
@AllArgsConstructor
public class ResPackageLoadRequestCore {
    /**
     * Resource id.
     */
    @Getter
    @Setter
    @SerializedName("resId")
    private String resId;

    /**
     * Resource version.
     */
    @Getter
    @Setter
    @SerializedName("resVersion")
    private String resVersion;

    /**
     * Domain.
     */
    @Getter
    @Setter
    @SerializedName("domain")
    private String domain;

    /**
     * Device type.
     */
    @Getter
    @Setter
    @SerializedName("deviceType")
    private String deviceType;

    /**
     * Product name.
     */
    @Getter
    @Setter
    @SerializedName("productName")
    private String productName;

    /**
     * ROM version.
     */
    @Getter
    @Setter
    @SerializedName("romVersion")
    private String romVersion;

    /**
     * OS version.
     */
    @Getter
    @Setter
    @SerializedName("osVersion")
    private String osVersion;

    /**
     * Application version.
     */
    @Getter
    @Setter
    @SerializedName("appVersion")
    private String appVersion;
}
