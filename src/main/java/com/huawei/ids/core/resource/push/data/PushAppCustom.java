/*
 * Gson mapping of the appCustom JSON text inside a push message: the pluginId key fills abilityId
 * and the pluginName key fills abilityName. PushMessageManager.parsePushInnerMessage builds it.
 */
package com.huawei.ids.core.resource.push.data;

import com.google.gson.annotations.SerializedName;

/**
 * 云侧推送消息appCustom内部结构
 *
 */
public class PushAppCustom {
    // 需要下载/更新的能力包的唯一Id
    @SerializedName("pluginId")
    private String abilityId;

    // 需要下载/更新的能力包的名称
    @SerializedName("pluginName")
    private String abilityName;

    /**
     * Null when the appCustom JSON has no pluginId key.
     */
    public String getAbilityId() {
        return abilityId;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }
}
