/*
 * Carries one store id and one map of named values. isValid accepts it only when
 * StringUtils.isBlank rejects the store id and the map is non-null with at least one entry.
 */
package com.huawei.ids.core.data.dao.dds.bean;

import com.huawei.intelligence.utils.StringUtils;

import java.util.Map;

public class DdsData {
    private String storeId;

    private Map<String, Object> value;

    public DdsData() {
    }

    public String getStoreId() {
        return storeId;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public boolean isValid() {
        // A null map and an empty map both fail, so {"k": 1} with a blank id is still invalid.
        if (!StringUtils.isBlank(storeId) && (value != null && !value.isEmpty())) {
            return true;
        }
        return false;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }

    public DdsData(String storeId, Map<String, Object> value) {
        this.storeId = storeId;
        this.value = value;
    }
}
