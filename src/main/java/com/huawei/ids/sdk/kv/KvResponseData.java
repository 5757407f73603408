/*
 * Carries the result of a key-value operation: a data type, an integer return code and a
 * description. An instance can be filled through setters, created with the three-argument
 * constructor, or assembled with the fluent builder returned by builder().
 */
package com.huawei.ids.sdk.kv;

public class KvResponseData {
    private String dataType;
    private int retCode;
    private String description;

    public KvResponseData() {
    }

    /**
     * The builder's constructor is package-private, so code outside this package can get a builder
     * only through this method.
     */
    public static KvResponseData.KvResponseDataBuilder builder() {
        return new KvResponseData.KvResponseDataBuilder();
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getDescription() {
        return this.description;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public KvResponseData(String dataType, int retCode, String description) {
        this.dataType = dataType;
        this.retCode = retCode;
        this.description = description;
    }

    /**
     * Gathers the three values and hands them to the all-arguments constructor in build. Any value
     * never set stays null, or 0 for retCode; for example, builder().retCode(5).build() gives
     * dataType null, retCode 5 and description null.
     */
    public static class KvResponseDataBuilder {
        private String dataType;
        private int retCode;
        private String description;

        KvResponseDataBuilder() {
        }

        public KvResponseData build() {
            return new KvResponseData(this.dataType, this.retCode, this.description);
        }

        public KvResponseData.KvResponseDataBuilder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public KvResponseData.KvResponseDataBuilder description(String description) {
            this.description = description;
            return this;
        }

        public KvResponseData.KvResponseDataBuilder retCode(int retCode) {
            this.retCode = retCode;
            return this;
        }

        /**
         * Only the builder defines toString; a built KvResponseData prints with Object's default
         * format.
         */
        public String toString() {
            return "KvResponseData.KvResponseDataBuilder(dataType=" + this.dataType + ", retCode=" + this.retCode + ", description=" + this.description + ")";
        }
    }
}
