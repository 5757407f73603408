/*
 * Describes one namespace of a public-data query: a data type plus a list of QueryRequestData
 * entries, each holding a map of key fields. PublicDataRequest carries a list of these under
 * "nameSpaces", and Gson maps every field by its annotated name.
 */
package com.huawei.ids.core.data.dao.kv.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PublicDataNameSpace {

    @SerializedName("dataType")
    private String dataType;

    @SerializedName("queryRequestData")
    private List<QueryRequestData> queryRequestData;

    public String getDataType() {
        return this.dataType;
    }

    public List<QueryRequestData> getQueryRequestData() {
        return this.queryRequestData;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setQueryRequestData(List<QueryRequestData> queryRequestData) {
        this.queryRequestData = queryRequestData;
    }

    public String toString() {
        return "PublicDataNameSpace(dataType=" + getDataType() + ", queryRequestData=" + getQueryRequestData() + ")";
    }

    /**
     * Wraps one set of query keys, written to JSON as an object under "keys". The constructor and
     * setter store the caller's map itself. Unlike KeyInfo, it overrides toString, so the
     * enclosing namespace prints readable key contents.
     */
    public static class QueryRequestData {

        @SerializedName("keys")
        private Map<String, String> keys;

        public QueryRequestData(Map<String, String> keys) {
            this.keys = keys;
        }

        public Map<String, String> getKeys() {
            return this.keys;
        }

        public void setKeys(Map<String, String> keys) {
            this.keys = keys;
        }

        public String toString() {
            return "PublicDataNameSpace.QueryRequestData(keys=" + getKeys() + ")";
        }
    }
}
