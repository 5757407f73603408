/*
 * Builds key-value sync operations. Each nested builder inherits the shared fields and setters of
 * KvBaseBuilder. Its build() writes a fixed method name onto the builder, and for the two property
 * builders also a fixed table name. It then wraps the builder in a KvCallImpl inside a
 * BaseOperation. The KvCallImpl constructor reads the common data, values, batch values and method
 * from the builder at that moment, so every setter must be called before build(). The local
 * insert, update, delete, query and queryAll builders differ only in the method name, while the
 * cloud builders add property, scope and sync setters.
 */
package com.huawei.hiai.pdk.dataservice.kvsync;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.BaseOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static nested builders and keeps no state of its own.
 */
public class CommonKvBuilder {

    /**
     * InsertBuilder
     *
     */
    public static class InsertBuilder extends KvBaseBuilder<InsertBuilder> {

        @Override
        public BaseOperation build() {
            // Set after all caller setters, just before KvCallImpl copies the builder's fields.
            setMethod("ids_kvSync_local_insert");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 设置值
         *
         * @param batchValues 值
         * @return InsertBuilder
         */
        @Override
        public InsertBuilder setBatchValues(List<Map<String, Object>> batchValues) {
            // Assigns the inherited batch field directly and returns InsertBuilder, so a chain
            // keeps the subclass type. The list is stored by reference, not copied.
            this.mBatchValues = batchValues;
            return this;

        }

        /**
         * Self-type hook for KvBaseBuilder's generic setters; every builder in this class returns
         * this.
         */
        @Override
        protected InsertBuilder self() {
            return this;
        }

    }

    /**
     * UpdateBuilder
     *
     */
    public static class UpdateBuilder extends KvBaseBuilder<UpdateBuilder> {

        @Override
        public BaseOperation build() {
            // Same shape as InsertBuilder.build(); only the method name differs.
            setMethod("ids_kvSync_local_update");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected UpdateBuilder self() {
            return this;
        }

    }

    /**
     * DeleteBuilder
     *
     */
    public static class DeleteBuilder extends KvBaseBuilder<DeleteBuilder> {

        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_delete");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }

    }

    /**
     * QueryBuilder
     *
     */
    public static class QueryBuilder extends KvBaseBuilder<QueryBuilder> {

        @Override
        public BaseOperation build() {
            // Query and queryAll still go through KvCallImpl.call, which rejects the call when
            // both values and batch values are empty.
            setMethod("ids_kvSync_local_query");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }

    }

    /**
     * QueryAllBuilder
     *
     */
    public static class QueryAllBuilder extends KvBaseBuilder<QueryAllBuilder> {

        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_queryAll");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected QueryAllBuilder self() {
            return this;
        }

    }

    /**
     * SetSyncPropertiesBuilder
     *
     */
    public static class SetSyncPropertiesBuilder extends KvBaseBuilder<SetSyncPropertiesBuilder> {

        @Override
        public BaseOperation build() {
            // Both the method and the fixed table t_kv_sync_property are written on each build,
            // after any values the caller set.
            setMethod("ids_kvSync_cloud_setProperties");
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 设置值
         *
         * @param values 值
         * @return SetSyncPropertiesBuilder
         */
        public SetSyncPropertiesBuilder setProperties(Map<String, Object> values) {
            // Alias for setValues that returns this builder type. The map becomes the values
            // KvCallImpl sends, so an empty map with no batch values is rejected at call time.
            super.setValues(values);
            return this;
        }

        @Override
        protected SetSyncPropertiesBuilder self() {
            return this;
        }
    }

    /**
     * DeleteSyncPropertiesBuilder
     *
     */
    public static class DeleteSyncPropertiesBuilder
        extends KvBaseBuilder<DeleteSyncPropertiesBuilder> {

        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_deleteProperties");
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 设置值
         *
         * @param values 值
         * @return DeleteSyncPropertiesBuilder
         */
        public DeleteSyncPropertiesBuilder setProperties(Map<String, Object> values) {
            super.setValues(values);
            return this;
        }

        @Override
        public DeleteSyncPropertiesBuilder setValues(Map<String, Object> values) {
            // Overrides setValues only to narrow the return type; it stores the same values
            // setProperties does.
            super.setValues(values);
            return this;
        }

        @Override
        protected DeleteSyncPropertiesBuilder self() {
            return this;
        }
    }

    /**
     * AddSyncScopeBuilder
     *
     */
    public static class AddSyncScopeBuilder extends KvBaseBuilder<AddSyncScopeBuilder> {

        @Override
        public BaseOperation build() {
            // Scope entries travel as batch values. With no values set, KvCallImpl rejects the
            // call when the list is empty or any entry is an empty map.
            setMethod("ids_kvSync_cloud_addSyncScope");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 设置值
         *
         * @param batchValues 值
         * @return AddSyncScopeBuilder
         */
        @Override
        public AddSyncScopeBuilder setBatchValues(List<Map<String, Object>> batchValues) {
            // Same direct assignment as InsertBuilder.setBatchValues, typed for chaining on this
            // builder.
            this.mBatchValues = batchValues;
            return this;
        }

        @Override
        protected AddSyncScopeBuilder self() {
            return this;
        }

    }

    /**
     * DeleteSyncScopeBuilder
     *
     */
    public static class DeleteSyncScopeBuilder
        extends KvBaseBuilder<DeleteSyncScopeBuilder> {

        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_deleteSyncScope");
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 设置值
         *
         * @param batchValues 值
         * @return DeleteSyncScopeBuilder
         */
        @Override
        public DeleteSyncScopeBuilder setBatchValues(List<Map<String, Object>> batchValues) {
            this.mBatchValues = batchValues;
            return this;
        }

        @Override
        protected DeleteSyncScopeBuilder self() {
            return this;
        }
    }

    /**
     * SyncBuilder
     *
     */
    public static class SyncBuilder extends KvBaseBuilder<SyncBuilder> {

        /**
         * Optional sync filter; it is copied into the values map only at build time.
         */
        private String syncId;

        private String syncIdType;

        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_sync");
            // Passes a fresh map to setValues that holds only the non-empty ids. For example,
            // syncIdType "x" with syncId null gives {syncIdType=x}. If both are empty the map is
            // empty, and unless batch values were also set, KvCallImpl.call returns the
            // invalid-param response.
            Map<String, Object> values = new HashMap<>();
            if (!TextUtils.isEmpty(syncIdType)) {
                values.put("syncIdType", syncIdType);
            }
            if (!TextUtils.isEmpty(syncId)) {
                values.put("syncId", syncId);
            }
            setValues(values);
            return new BaseOperation(new KvCallImpl(this));
        }

        /**
         * 同步id
         *
         * @param syncId syncId
         * @return SyncBuilder
         */
        public SyncBuilder setSyncId(String syncId) {
            // Only stored here; an empty string is later treated like null and left out of the
            // map.
            this.syncId = syncId;
            return this;
        }

        /**
         * 同步id type
         *
         * @param syncIdType syncIdType
         * @return SyncBuilder
         */
        public SyncBuilder setSyncIdType(String syncIdType) {
            this.syncIdType = syncIdType;
            return this;
        }

        @Override
        protected SyncBuilder self() {
            return this;
        }
    }

}
