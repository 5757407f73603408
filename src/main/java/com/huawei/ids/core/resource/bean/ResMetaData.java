/*
 * Gson-mapped entry describing one resource item inside a package: its ids, domain, value, path,
 * URI, data version and encryption mode. ResPackage holds a list of these under the key
 * ResMetaData.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * Gson-mapped metadata entry of a resource package. Every JSON key is snake_case, taken from the
 * constants above.
 */
public class ResMetaData {
    /**
     * These are private, so the key names serve only the annotations below; other code reaches the
     * values through the getters.
     */
    private static final String ORIGIN_ID = "origin_id";
    private static final String RES_ID = "res_id";
    private static final String DOMAIN = "domain";
    private static final String RES_VALUE = "res_value";
    private static final String RES_PATH = "res_path";
    private static final String DATA_VERSION = "data_version";
    private static final String ENCRYPT_MODE = "encrypt_mode";
    private static final String RES_URI = "res_uri";

    @Getter
    @Setter
    @SerializedName(value = DATA_VERSION)
    private String dataVersion;

    @Getter
    @Setter
    @SerializedName(value = DOMAIN)
    private String domain;

    @Getter
    @Setter
    @SerializedName(value = ENCRYPT_MODE)
    private String encryptMode;

    @Getter
    @Setter
    @SerializedName(value = ORIGIN_ID)
    private String originId;

    @Getter
    @Setter
    @SerializedName(value = RES_ID)
    private String resId;

    @Getter
    @Setter
    @SerializedName(value = RES_PATH)
    private String resPath;

    @Getter
    @Setter
    @SerializedName(value = RES_URI)
    private String resUri;

    @Getter
    @Setter
    @SerializedName(value = RES_VALUE)
    private String resValue;

    /**
     * The explicit public no-args constructor lets Gson create an instance before filling its
     * fields; every field starts null.
     */
    public ResMetaData() {
    }
}
