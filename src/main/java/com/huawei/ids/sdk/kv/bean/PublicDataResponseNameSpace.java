/*
 * Models a response for one data type that holds a list of entries, where each entry is a
 * string-to-string map plus an update time string. Gson maps these to the keys "dataType",
 * "values", "data" and "updateTime". Neither class has a no-argument constructor, so code that
 * creates them directly must supply every field.
 */
package com.huawei.ids.sdk.kv.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PublicDataResponseNameSpace {
    @SerializedName("dataType")
    private String dataType;

    @SerializedName(value="values")
    private List<Values> values;

    public PublicDataResponseNameSpace(String dataType, List<Values> values) {
        this.dataType = dataType;
        this.values = values;
    }

    public String getDataType() {
        return this.dataType;
    }

    public List<Values> getValues() {
        return this.values;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setValues(List<Values> values) {
        this.values = values;
    }

    /**
     * The list prints through each entry's own toString, for example
     * "values=[PublicDataResponseNameSpace.Values(data={k=v}, updateTime=t)]".
     */
    public String toString() {
        return "PublicDataResponseNameSpace(dataType=" + this.getDataType() + ", values=" + this.getValues() + ")";
    }

    /**
     * One entry in the values list. The map and the time string are stored exactly as given, with
     * no copy and no check.
     */
    public static class Values {
        @SerializedName(value = "data")
        private Map<String, String> data;
        @SerializedName(value = "updateTime")
        private String updateTime;

        public Values(Map<String, String> data, String updateTime) {
            this.data = data;
            this.updateTime = updateTime;
        }

        public Map<String, String> getData() {
            return this.data;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public void setData(Map<String, String> data) {
            this.data = data;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String toString() {
            return "PublicDataResponseNameSpace.Values(data=" + this.getData() + ", updateTime=" + this.getUpdateTime() + ")";
        }
    }
}
