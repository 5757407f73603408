/*
 * One entry in CloudRequestBody.resources: the ability id being asked about and its plugin label
 * tags. buildRequestBody creates one per requested ability id, in request order, and both fields
 * stay null until their setters run.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用于封装向云端发送的请求消息中的资源
 */
public class ResourceItem {
    /**
     * 算子Id
     */
    @SerializedName("abilityId")
    private String abilityId;

    /**
     * 标签数组
     */
    @SerializedName("tags")
    private List<ResourceTag> tags;

    /**
     * 设置abilityId
     *
     * @param abilityId 算子ID
     */
    public void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    /**
     * 设置标签
     *
     * @param tags 数组
     */
    public void setTags(List<ResourceTag> tags) {
        this.tags = tags;
    }

}
