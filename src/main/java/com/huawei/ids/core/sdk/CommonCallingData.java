package com.huawei.ids.core.sdk;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 通用调用参数
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommonCallingData implements Packable {
    /**
     * 请求的唯一标识
     */
    @SerializedName("mRequestId")
    private String requestId;

    /**
     * 调用者
     */
    @SerializedName("mCaller")
    private String caller;

    /**
     * 包名
     */
    @SerializedName("mPackageName")
    private String packageName;

    /**
     * 表名
     */
    @SerializedName("mTableName")
    private String tableName;

    /**
     * 扩展参数
     */
    @SerializedName("mExtension")
    private String extension;
}
