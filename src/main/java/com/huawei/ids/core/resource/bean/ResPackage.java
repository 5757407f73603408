/*
 * Gson-mapped description of a resource package: its identity and version, target device and OS,
 * digest, release notes, sub-resource data, and the list of ResMetaData entries.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

public class ResPackage {
    /**
     * These are public so other code can read or write the same JSON keys by name; the three
     * sub-resource keys below use literals instead.
     */
    public static final String RESID = "resId";
    public static final String VERSION = "version";
    public static final String DOMAIN = "domain";
    public static final String RESMETADATA = "ResMetaData";
    public static final String FILENAME = "fileName";
    public static final String DISTRICT = "district";
    public static final String PRODUCTNAME = "productName";
    public static final String DEVICETYPE = "deviceType";
    public static final String ROMVERSION = "romVersion";
    public static final String OSVERSION = "osVersion";
    public static final String DIGEST = "digest";
    public static final String RELEASENOTES = "releaseNotes";

    @Getter
    @Setter
    @SerializedName(value = DEVICETYPE)
    private String deviceType;

    @Getter
    @Setter
    @SerializedName(value = DIGEST)
    private String digest;

    @Getter
    @Setter
    @SerializedName(value = DISTRICT)
    private String district;

    @Getter
    @Setter
    @SerializedName(value = DOMAIN)
    private String domain;

    @Getter
    @Setter
    @SerializedName(value = FILENAME)
    private String fileName;

    @Getter
    @Setter
    @SerializedName(value = OSVERSION)
    private String osVersion;

    @Getter
    @Setter
    @SerializedName(value = PRODUCTNAME)
    private String productName;

    @Getter
    @Setter
    @SerializedName(value = RELEASENOTES)
    private String releaseNotes;

    @Getter
    @Setter
    @SerializedName(value = RESID)
    private String resId;

    /**
     * Null when the JSON has no ResMetaData key, since no default list is assigned.
     */
    @Getter
    @Setter
    @SerializedName(value = RESMETADATA)
    private List<ResMetaData> resMetaData;

    @Getter
    @Setter
    @SerializedName(value = ROMVERSION)
    private String romVersion;

    @Getter
    @Setter
    @SerializedName(value = "subResName")
    private String subResName;

    @Getter
    @Setter
    @SerializedName(value = "subResVersion")
    private String subResVersion;

    /**
     * Primitive, so it reads as false when supportSubRes is absent.
     */
    @Getter
    @Setter
    @SerializedName(value = "supportSubRes")
    private boolean isSupportSub;

    @Getter
    @Setter
    @SerializedName(value = VERSION)
    private String version;

    /**
     * get resVersionInfo
     *
     * @return resVersionInfo
     */
    public String getResVersionInfo() {
        // Uses the same joining rule as ResDetailCore.getResVersionInfo, but starts from version.
        // For example, version 3 with sub-resource x and sub-version 1 gives 3x1, so the two
        // methods give equal strings when their parts are equal.
        return version + (subResName != null ? subResName : "") + (subResVersion != null ? subResVersion : "");
    }
}
