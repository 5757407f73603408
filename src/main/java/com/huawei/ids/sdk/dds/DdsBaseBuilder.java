package com.huawei.ids.sdk.dds;

import com.huawei.ids.sdk.BaseBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Dds基类
 *
 * @param <T> Dds builder
 */
abstract class DdsBaseBuilder<T extends DdsBaseBuilder<T>> extends
    BaseBuilder<T> {
    /**
     * values
     */
    private Map<String, Object> values;

    /**
     * Stays null until setStoreId is called. DdsCallImpl.call rejects a blank store id.
     */
    private String storeId;

    /**
     * DdsBaseBuilder
     */
    DdsBaseBuilder() {
        // Calls the parent setters directly because the overrides below ignore their argument.
        // This fixes both names at "default" for every DDS request.
        values = new HashMap<>();
        super.setTableName("default");
        super.setPackageName("default");
    }

    /**
     * getValues
     *
     * @return value
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * getStoreId
     *
     * @return getStoreId
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * setStoreId
     *
     * @param storeId 存储id
     * @return builder
     */
    public T setStoreId(String storeId) {
        this.storeId = storeId;
        return self();
    }

    /**
     * setValues
     *
     * @param values 请求数据
     * @return 接口请求builder
     */
    protected T setValues(Map<String, Object> values) {
        // Replaces the whole map rather than merging. Keys added before this call are dropped.
        this.values = values;
        return this.self();
    }

    /**
     * 设置包名
     *
     * @param packageName 包名
     * @return 请求builder
     */
    @Override
    public T setPackageName(String packageName) {
        // Deliberately ignores packageName. The value set by the constructor stays in effect.
        return self();
    }

    /**
     * 设置表名
     *
     * @param tableName 表名
     * @return 请求builder
     */
    @Override
    public T setTableName(String tableName) {
        return self();
    }
}
