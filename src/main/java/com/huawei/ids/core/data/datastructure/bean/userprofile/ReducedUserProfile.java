/*
 * Builds a compressed input profile from a flat string map: parseFromMap reads six keys defined in
 * UserProfileFieldConstant into the inherited base fields plus value.
 */
package com.huawei.ids.core.data.datastructure.bean.userprofile;

import java.util.Map;

/**
 * 功能描述 输入的压缩画像对象
 *
 */
public class ReducedUserProfile extends BaseUserProfile {
    /**
     * 画像压缩后提取的值
     */
    private String value;

    /**
     * 从参数Map中解析ReducedUserProfile对象
     *
     * @param params 入参
     * @return ReducedUserProfile 返回的ReducedUserProfile对象
     */
    public static ReducedUserProfile parseFromMap(Map<String, String> params) {
        // Each field comes from Map.get, so a key missing from params leaves that field null
        // rather than failing; a null params map throws NullPointerException at the first get.
        ReducedUserProfile result = new ReducedUserProfile();
        result.setUdid(params.get(UserProfileFieldConstant.UDID));
        result.setUid(params.get(UserProfileFieldConstant.UID));
        result.setValue(params.get(UserProfileFieldConstant.VALUE));
        result.setDataId(params.get(UserProfileFieldConstant.DATA_ID));
        result.setDataVersion(params.get(UserProfileFieldConstant.DATA_VERSION));
        result.setUpdateTime(params.get(UserProfileFieldConstant.UPDATE_TIME));
        return result;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
