/*
 * Provides one fluent builder per kv-sync request kind. Each build() fixes its method name (and,
 * for the sync-property builders, a table name) and hands the builder to a new KvCallImpl wrapped
 * in a BaseOperation. KvCallImpl reads the builder's common data, values, batch values and method
 * at that moment, so replacing them through the builder's setters afterwards does not change an
 * operation already returned. Only the insert and sync-scope builders override setBatchValues; the
 * others inherit the KvBaseBuilder version, which throws an IdsException with PARAM_INVALID.
 */
package com.huawei.ids.sdk.kvsync;

import android.text.TextUtils;

import com.huawei.ids.sdk.BaseOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * kv sync builders.
 */

public class CommonKvBuilder {
    /**
     * Insert accepts a single values map or, through this override, a list of maps;
     * KvCallImpl.call rejects the request only when both are empty.
     */
    public static class InsertBuilder extends KvBaseBuilder<InsertBuilder> {
        @Override
        protected InsertBuilder self() {
            return this;
        }

        @Override
        public InsertBuilder setBatchValues(List<Map<String, Object>> values) {
            this.batchValues = values;
            return self();
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // The method is assigned inside build(), so it replaces any method set earlier through
            // the inherited setter.
            setMethod("ids_kvSync_local_insert");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    /**
     * Update carries only the single values map; calling setBatchValues on it throws
     * PARAM_INVALID.
     */
    public static class UpdateBuilder extends KvBaseBuilder<UpdateBuilder> {
        @Override
        protected UpdateBuilder self() {
            return this;
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_update");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    public static class DeleteBuilder extends KvBaseBuilder<DeleteBuilder> {
        @Override
        protected DeleteBuilder self() {
            return this;
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_delete");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    public static class QueryBuilder extends KvBaseBuilder<QueryBuilder> {
        @Override
        protected QueryBuilder self() {
            return this;
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_query");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    /**
     * The query-all method is the one request that KvCallImpl.call lets through with no values and
     * no batch values.
     */
    public static class QueryAllBuilder extends KvBaseBuilder<QueryAllBuilder> {
        @Override
        protected QueryAllBuilder self() {
            return this;
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_local_queryAll");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    public static class SetSyncPropertiesBuilder extends KvBaseBuilder<SetSyncPropertiesBuilder> {
        @Override
        protected SetSyncPropertiesBuilder self() {
            return this;
        }

        /**
         * Properties are stored as the ordinary values map, so a later setValues call replaces
         * them, and setProperties replaces anything setValues stored.
         */
        public SetSyncPropertiesBuilder setProperties(Map<String, Object> properties) {
            super.setValues(properties);
            return this;
        }

        /**
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_setProperties");
            // Both property builders target the t_kv_sync_property table, assigned at build time
            // over any table name chosen earlier.
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    public static class DeleteSyncPropertiesBuilder extends KvBaseBuilder<DeleteSyncPropertiesBuilder> {
        @Override
        protected DeleteSyncPropertiesBuilder self() {
            return this;
        }

        public DeleteSyncPropertiesBuilder setProperties(Map<String, Object> properties) {
            super.setValues(properties);
            return this;
        }

        /**
         * @param values 需要删除的属性
         * @return Builder
         */
        @Override
        public DeleteSyncPropertiesBuilder setValues(Map<String, Object> values) {
            super.setValues(values);
            return self();
        }

        /**
         * @return Operation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_deleteProperties");
            setTableName("t_kv_sync_property");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    /**
     * Sync-scope changes are sent as a batch; the list passed here becomes batchValues, which
     * KvCallImpl also serialises to JSON in the request bundle.
     */
    public static class AddSyncScopeBuilder extends KvBaseBuilder<AddSyncScopeBuilder> {

        @Override
        protected AddSyncScopeBuilder self() {
            return this;
        }

        @Override
        public AddSyncScopeBuilder setBatchValues(List<Map<String, Object>> values) {
            this.batchValues = values;
            return self();
        }

        /**
         * @return Operation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_addSyncScope");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    public static class DeleteSyncScopeBuilder extends KvBaseBuilder<DeleteSyncScopeBuilder> {

        @Override
        protected DeleteSyncScopeBuilder self() {
            return this;
        }

        @Override
        public DeleteSyncScopeBuilder setBatchValues(List<Map<String, Object>> values) {
            this.batchValues = values;
            return self();
        }

        /**
         * @return Operation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_deleteSyncScope");
            return new BaseOperation(new KvCallImpl(this));
        }
    }

    /**
     * Sync request whose syncId and syncIdType are turned into the values map by build().
     */
    public static class SyncBuilder extends KvBaseBuilder<SyncBuilder> {
        private String syncId;
        private String syncIdType;

        public SyncBuilder setSyncId(String syncId) {
            this.syncId = syncId;
            return this;
        }

        public SyncBuilder setSyncIdType(String syncIdType) {
            this.syncIdType = syncIdType;
            return this;
        }

        @Override
        protected SyncBuilder self() {
            return this;
        }

        /**
         * @return Operation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_kvSync_cloud_sync");
            // A fresh map replaces any values given through setValues, and an id or type that is
            // null or empty is left out. For example, syncId "a1" with no type gives {syncId=a1}.
            // Setting neither gives an empty map, which KvCallImpl.call rejects with PARAM_INVALID
            // because this builder cannot carry batch values.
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
    }
}
