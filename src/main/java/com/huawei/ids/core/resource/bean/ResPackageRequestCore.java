/*
 * Gson-mapped resource request and reply. It carries the ResourceCore queries and the
 * ResDetailCore results, along with a request id, caller ids, a return code, the needed network
 * type, and code, content-type and description fields.
 */
package com.huawei.ids.core.resource.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

public class ResPackageRequestCore {
    /**
     * Error code.
     */
    @Setter
    @Getter
    private Integer retCode;

    /**
     * Network type needed for resource download.
     */
    @Setter
    @Getter
    private int needNetWorkType;

    /**
     * Resource information.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("resources")
    private List<ResourceCore> resources = new ArrayList<>();

    /**
     * ResDetailCore information.
     */
    @Getter
    @Setter
    @SerializedName("resDetails")
    private List<ResDetailCore> resDetails = new ArrayList<>();

    /**
     * Request id.
     */
    @Getter
    @Setter
    @Expose(deserialize = false)
    @SerializedName("requestId")
    private String requestId;

    /**
     * Uid.
     */
    @Getter
    @Setter
    private String uid;

    /**
     * Encrypted code.
     */
    @Getter
    @Setter
    private String encryptedCode;

    /**
     * Encrypt mode.
     */
    @Getter
    @Setter
    private String encryptedType;

    /**
     * Original code.
     */
    @Getter
    @Setter
    private String originalCode;

    /**
     * Content type.
     */
    @Getter
    @Setter
    private String contentType;

    /**
     * Description.
     */
    @Getter
    @Setter
    private String description;

    /**
     * Dev fake id.
     */
    @Getter
    @Setter
    private String devFakeId;

    /**
     * Calling uid.
     */
    @Getter
    @Setter
    @SerializedName("callingUid")
    @Expose(deserialize = false)
    private String callingUid;
}
