package com.huawei.ids.core.data.dao.rdb.bean;

import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;

import java.util.List;
import java.util.Map;

/**
 * rdb data
 *
 */
public class RdbData {
    /**
     * All fields stay null until set. Nothing here checks any of them.
     */
    private String tableName;
    private List<Map<String, Object>> values;
    private SearchCriteriaCore searchCriteria;
    private String caller;

    /**
     * Instantiates a new Rdb data.
     */
    public RdbData() {
    }

    /**
     * Builder rdb data builder.
     *
     * @return the rdb data builder
     */
    public static RdbDataBuilder builder() {
        // Each call returns a new builder with all fields null.
        return new RdbDataBuilder();
    }

    /**
     * Gets caller.
     *
     * @return the caller
     */
    public String getCaller() {
        return caller;
    }

    /**
     * Gets search criteria.
     *
     * @return the search criteria
     */
    public SearchCriteriaCore getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * Gets table name.
     *
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Get values list.
     *
     * @return the list
     */
    public List<Map<String, Object>> getValues() {
        // This returns the stored list itself, not a copy, so changes to it show up in this
        // object.
        return values;
    }

    /**
     * Sets caller.
     *
     * @param caller the caller
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * Sets search criteria.
     *
     * @param searchCriteria the search criteria
     */
    public void setSearchCriteria(SearchCriteriaCore searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * Sets table name.
     *
     * @param tableName the table name
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Sets values.
     *
     * @param values the values
     */
    public void setValues(List<Map<String, Object>> values) {
        // Keeps the caller's list by reference.
        this.values = values;
    }

    /**
     * Instantiates a new Rdb data.
     *
     * @param tableName      the table name
     * @param values         the values
     * @param searchCriteria the search criteria
     * @param caller         the caller
     */
    public RdbData(String tableName, List<Map<String, Object>> values, SearchCriteriaCore searchCriteria,
            String caller) {
        // Stores the arguments as given, with no null checks or copying.
        this.tableName = tableName;
        this.values = values;
        this.searchCriteria = searchCriteria;
        this.caller = caller;
    }

    /**
     * rdb data builder
     *
     */
    public static class RdbDataBuilder {
        private String tableName;
        private List<Map<String, Object>> values;
        private SearchCriteriaCore searchCriteria;
        private String caller;

        /**
         * Package-private. Outside this package, builders come only from RdbData.builder().
         */
        RdbDataBuilder() {
        }

        /**
         * Build rdb data.
         *
         * @return the rdb data
         */
        public RdbData build() {
            // Each call makes a new RdbData. Every result shares the builder's values list and
            // searchCriteria by reference, so a later change to that list shows in all of them.
            return new RdbData(this.tableName, this.values, this.searchCriteria, this.caller);
        }

        /**
         * Caller rdb data builder.
         *
         * @param caller the caller
         * @return the rdb data builder
         */
        public RdbDataBuilder caller(String caller) {
            this.caller = caller;
            // Returns this for chaining. Setting the same field twice keeps the last value.
            return this;
        }

        /**
         * Search criteria rdb data builder.
         *
         * @param searchCriteria the search criteria
         * @return the rdb data builder
         */
        public RdbDataBuilder searchCriteria(SearchCriteriaCore searchCriteria) {
            this.searchCriteria = searchCriteria;
            return this;
        }

        /**
         * Table name rdb data builder.
         *
         * @param tableName the table name
         * @return the rdb data builder
         */
        public RdbDataBuilder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        @Override
        public String toString() {
            // This embeds the values list's own text, so every row's content ends up in the
            // string.
            return "RdbData.RdbDataBuilder(tableName=" + this.tableName + ", values=" + this.values + ", searchCriteria="
                    + this.searchCriteria + ", caller=" + this.caller + ")";
        }

        /**
         * Values rdb data builder.
         *
         * @param values the values
         * @return the rdb data builder
         */
        public RdbDataBuilder values(List<Map<String, Object>> values) {
            // Keeps the caller's list by reference.
            this.values = values;
            return this;
        }
    }
}
