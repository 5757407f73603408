/*
 * Gson-mapped query for one resource, giving its id and current version, domain, and the app,
 * device, product, ROM and OS versions, plus a filter rule. ResPackageRequestCore carries a list
 * of these.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class ResourceCore {

    /**
     * appVersion：Application version.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("appVersion")
    private String appVersion;

    /**
     * deviceType：Device type.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("deviceType")
    private String deviceType;

    /**
     * domain：Resource domain.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("domain")
    private String domain;

    /**
     * osVersion：OS version.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("osVersion")
    private String osVersion;

    /**
     * productName：Product name.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("productName")
    private String productName;

    /**
     * resId: Resource ID.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("resId")
    private String resId;

    /**
     * resVersion:Current Resource Version.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("resVersion")
    private String resVersion;

    /**
     * romVersion:ROM version.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("romVersion")
    private String romVersion;

    /**
     * Filter rule.
     */
    @Getter
    @Setter
    private String filterRule;

    public ResourceCore() {
    }
}
