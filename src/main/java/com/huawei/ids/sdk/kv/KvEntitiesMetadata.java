/*
 * Request metadata for KV calls, holding request, caller, uid, owner and device identifiers plus
 * an entity type. SerializedName fixes the Gson keys, such as mRequestId and mOwnerId, so Java
 * field names can change without altering the JSON form.
 */
package com.huawei.ids.sdk.kv;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * KV请求元数据信息
 *
 */
@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class KvEntitiesMetadata implements Packable {
    private static final int ENTITY_TYPE_CONTACTS = 1001;
    private static final String ENTITY_CONTACTS_OWNERID_PHONE = "PHONE";
    @SerializedName("mRequestId")
    private String requestId;
    @SerializedName("mCallingUid")
    private String callingUid;
    @SerializedName("mCallingPackage")
    private String callingPackage;
    @SerializedName("mUid")
    private String uid;
    /**
     * Builder-created instances default ownerId to PHONE and type to 1001 when these are not set.
     */
    @SerializedName("mOwnerId")
    @Builder.Default
    private String ownerId = ENTITY_CONTACTS_OWNERID_PHONE;
    @SerializedName("mDevFakeId")
    private String devFakeId;
    @SerializedName("mType")
    @Builder.Default
    private int type = ENTITY_TYPE_CONTACTS;
}
