package com.huawei.ids.sdk.kvsync;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.BaseBuilder;

import java.util.List;
import java.util.Map;

/**
 * base builder for kv.
 */
public abstract class KvBaseBuilder<T extends KvBaseBuilder<T>> extends BaseBuilder<T> {

    /**
     * Private, so subclasses change it only through setValues.
     */
    private Map<String, Object> values;
    /**
     * Protected so subclasses that accept batches can assign the list directly.
     */
    protected List<Map<String, Object>> batchValues;

    /**
     * get values.
     *
     * @return values
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * set values.
     *
     * @param values values
     * @return builder
     */
    public T setValues(Map<String, Object> values) {
        this.values = values;
        return self();
    }

    /**
     * get batch values.
     *
     * @return batch values
     */
    public List<Map<String, Object>> getBatchValues() {
        return batchValues;
    }

    /**
     * set batch values; not allowed unless a subclass overrides it.
     *
     * @param values values
     * @return builder
     */
    public T setBatchValues(List<Map<String, Object>> values) {
        // Batch values are rejected by default; a builder that supports them overrides this
        // method.
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "not allow this operation");
    }
}
