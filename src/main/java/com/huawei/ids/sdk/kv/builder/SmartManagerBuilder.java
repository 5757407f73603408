/*
 * Assembles requests for the smart-manager local key-value store. Every concrete builder inherits
 * a fixed data type and the "local" args value from AbsCommonBuilder, supplies its own method name
 * through setMethod, and fills the inherited keys map, metadata builder and data values through
 * fluent setters. The query builder turns the result of getBuilder().build() into a
 * SmartManagerQueryOperation, while the delete and update builders turn it into a
 * SmartManagerModifyOperation. Which operation a builder yields therefore follows from the
 * abstract parent it extends. Callers chain the setters, finish with build(), and then run the
 * returned operation.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;

public class SmartManagerBuilder {
    /**
     * Shared root that fixes the two values common to every smart-manager request; dataType and
     * args are inherited fields that these overrides assign.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            dataType = "t_entities_smart_manager";
        }

        @Override
        protected void setArgs() {
            args = "local";
        }
    }

    /**
     * Parent of the delete and update builders; its build() wraps the inherited builder's output
     * in a modify operation, whose execute returns an int status rather than response data.
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        public SmartManagerOperation.SmartManagerModifyOperation build() {
            return new SmartManagerOperation.SmartManagerModifyOperation(getBuilder().build());
        }
    }

    /**
     * Parent of the query builder; its build() yields a query operation whose execute returns an
     * Optional of response data.
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        @Override
        protected void setArgs() {
            args = "local";
        }

        public SmartManagerOperation.SmartManagerQueryOperation build() {
            return new SmartManagerOperation.SmartManagerQueryOperation(getBuilder().build());
        }
    }

    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            args = "local";
        }
    }

    /**
     * Read request under the method ids_kv_local_query, carrying the exkey, scenesType and timekey
     * entries in the inherited keys map.
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public LocalQueryBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public LocalQueryBuilder setScenesType(String scenesType) {
            keys.put("scenesType", scenesType);
            return this;
        }

        /**
         * The long is stored as its decimal string, so 1700 becomes "1700" under the key
         * "timekey".
         */
        public LocalQueryBuilder setTimeKey(long time) {
            keys.put("timekey", time + "");
            return this;
        }
    }

    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public LocalDeleteBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public LocalDeleteBuilder setScenesType(String scenesType) {
            keys.put("scenesType", scenesType);
            return this;
        }

        public LocalDeleteBuilder setTimeKey(long time) {
            keys.put("timekey", time + "");
            return this;
        }
    }

    /**
     * Write request under ids_kv_local_update; unlike delete, it also carries a value and a data
     * version in idsDataValues, alongside the same three key entries used by query and delete.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_update";
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public LocalUpdateBuilder setValue(String value) {
            idsDataValues.setValue(value);
            return this;
        }

        public LocalUpdateBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public LocalUpdateBuilder setScenesType(String scenesType) {
            keys.put("scenesType", scenesType);
            return this;
        }

        public LocalUpdateBuilder setTimeKey(long time) {
            keys.put("timekey", time + "");
            return this;
        }

        public LocalUpdateBuilder setDataVersion(int dataVersion) {
            idsDataValues.setDataVersion(dataVersion);
            return this;
        }
    }
}
