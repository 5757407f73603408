package com.huawei.ids.core.sdk.authority;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * 权限管理接口请求数据
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AuthorityCallingData implements Packable {
    /**
     * The common calling data, includes caller app id and tableName.
     */
    @Builder.Default
    private CommonCallingData authorityCallingData = new CommonCallingData();

    /**
     * 用于管理权限的键值对.
     */
    private Map<String, Integer> authority;

    /**
     * 获取调用方
     *
     * @return 调用方
     */
    public String getCaller() {
        return authorityCallingData.getCaller();
    }

    /**
     * 获取扩展字段
     *
     * @return 扩展字段
     */
    public String getExtension() {
        return authorityCallingData.getExtension();
    }

    /**
     * 获取调用方包名
     *
     * @return 调用方包名
     */
    public String getPackageName() {
        return authorityCallingData.getPackageName();
    }

    /**
     * 获取RequestId.
     *
     * @return RequestId
     */
    public String getRequestId() {
        return authorityCallingData.getRequestId();
    }

    /**
     * 获取调用的表名
     *
     * @return 调用的表名
     */
    public String getTableName() {
        // Table name is read from the shared calling data; this class itself holds only the
        // authority map.
        return authorityCallingData.getTableName();
    }
}
