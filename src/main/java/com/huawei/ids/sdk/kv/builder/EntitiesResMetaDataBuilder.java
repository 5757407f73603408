/*
 * Builds local requests against the resource metadata table t_entities_origin_datas.
 * LocalQueryBuilder yields an EntitiesResMetaDatasQueryOperation using ids_kv_local_query.
 * LocalDeleteBuilder yields an EntitiesResMetaDatasModifyOperation using ids_kv_local_delete. Both
 * inherit the data type and the "local" args from AbsCommonBuilder, which fills hooks of
 * EntitiesExtensionBaseBuilder. Each subclass supplies only its method name. The setters record
 * lookup keys and the calling uid in the entities metadata.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;

/**
 * 资源元数据，包含查询和删除
 */

public class EntitiesResMetaDataBuilder {
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            dataType = "t_entities_origin_datas";
        }

        @Override
        protected void setArgs() {
            args = "local";
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {

        /**
         * Query and modify builders differ only in which operation type build() returns; the
         * request itself comes from getBuilder() of the base class.
         */
        public EntitiesResMetaDataOperation.EntitiesResMetaDatasModifyOperation build() {
            return new EntitiesResMetaDataOperation.EntitiesResMetaDatasModifyOperation(getBuilder().build());
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        public EntitiesResMetaDataOperation.EntitiesResMetaDatasQueryOperation build() {
            return new EntitiesResMetaDataOperation.EntitiesResMetaDatasQueryOperation(getBuilder().build());
        }
    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

        @Override
        protected void setMethod() {
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public LocalQueryBuilder setOriginId(String originId) {
            // The query builder accepts origin_id, res_id and domain keys, while the delete
            // builder below accepts only origin_id and res_id.
            keys.put("origin_id", originId);
            return this;
        }

        public LocalQueryBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalQueryBuilder setDomain(String domain) {
            keys.put("domain", domain);
            return this;
        }
    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

        @Override
        protected void setMethod() {
            method = "ids_kv_local_delete";
        }

        /**
         * Delete shares the table and the "local" args with the query builder; only the method
         * name and the domain setter differ.
         */
        public LocalDeleteBuilder setOriginId(String originId) {
            keys.put("origin_id", originId);
            return this;
        }

        public LocalDeleteBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }
}
