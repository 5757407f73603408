/*
 * Carries a table name, a caller and a list of column-to-value row maps for KV sync data calls.
 */
package com.huawei.ids.core.data.dao.kvsync.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
public class KvData {
    // 存放配置数据的表名
    private String tableName;

    // kv配置数据调用者
    private String caller;

    // kv配置数据内容
    @Builder.Default
    private List<Map<String, Object>> value = new ArrayList<>();

    /**
     * Appends one row map. The list starts empty, also when the object is built through the
     * builder, because of Builder.Default.
     */
    public void addValueToList(Map<String, Object> contentValueMap) {
        this.value.add(contentValueMap);
    }
}
