package com.huawei.ids.sdk.rdb;

import com.huawei.ids.sdk.BaseBuilder;

import java.util.List;
import java.util.Map;

/**
 * RdbBaseBuilder
 *
 * @param <T> T
 */
public abstract class RdbBaseBuilder<T extends RdbBaseBuilder<T>> extends BaseBuilder<T> {
    /**
     * Starts non-null because the subclass setters write into it directly. Passing null to
     * setSearchCriteria would make them throw.
     */
    private SearchCriteria searchCriteria = new SearchCriteria();

    private List<Map<String, Object>> values;

    /**
     * @return SearchCriteria
     */
    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> getValues() {
        return values;
    }

    /**
     * @param searchCriteria SearchCriteria
     * @return T
     */
    public T setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
        return self();
    }

    /**
     * @param values List<Map<String, Object>>
     * @return T
     */
    public T setValues(List<Map<String, Object>> values) {
        // Returns self() so the chain keeps the concrete builder type.
        this.values = values;
        return self();
    }
}
