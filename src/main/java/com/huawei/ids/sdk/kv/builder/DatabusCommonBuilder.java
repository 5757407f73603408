package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.BaseBuilder;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;

/**
 * This class is a series of builder class for doing to databus related work.
 * All private abstract inner classes are base builder classes and can not be instantiated.
 * All public static inner classes are concrete implement of base builder, they can be instantiated.
 */
public class DatabusCommonBuilder {
    /**
     * CacheQueryBuilder class encapsulate a cache query operation that should be implemented,
     * constructed and executed.
     */
    public static class CacheQueryBuilder extends CommonCacheQueryBuilder {
        /**
         * Set callingUid for query operation.
         *
         * @param callingUid for query operation
         * @return CacheQueryBuilder
         */
        public CacheQueryBuilder setCallingUid(String callingUid) {
            // callingUid goes into the entities metadata, not into the databus keys. It reaches
            // the call as idsEntitiesMetadata.
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return CacheQueryBuilder
         */
        public CacheQueryBuilder setKey(String key) {
            // The key is held in the keys builder until getInterfaceCallImpl runs, so setters may
            // be called in any order before build().
            databusKeysBuilder.key(key);
            return this;
        }

        @Override
        protected void setMethod() {
            // Runs inside getInterfaceCallImpl just before the call is assembled. Together with
            // the "cache" args, this name selects the operation.
            this.method = "ids_kv_cache_query";
        }
    }

    /**
     * CacheDeleteBuilder class encapsulate a cache delete operation that should be
     * implemented, constructed and executed.
     */
    public static class CacheDeleteBuilder extends CommonCacheModifyBuilder {
        /**
         * Set callingUid for delete operation.
         *
         * @param callingUid for delete operation
         * @return CacheDeleteBuilder
         */
        public CacheDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return CacheDeleteBuilder
         */
        public CacheDeleteBuilder setKey(String key) {
            databusKeysBuilder.key(key);
            return this;
        }

        @Override
        protected void setMethod() {
            // Cache delete and cache update share the "cache" args, so only this method name tells
            // them apart.
            this.method = "ids_kv_cache_delete";
        }
    }

    /**
     * CacheUpdateBuilder class encapsulate a cache update operation that should be
     * implemented, constructed and executed.
     */
    public static class CacheUpdateBuilder extends CommonCacheModifyBuilder {
        /**
         * Set callingUid for update operation.
         *
         * @param callingUid for update operation
         * @return CacheUpdateBuilder
         */
        public CacheUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return CacheUpdateBuilder
         */
        public CacheUpdateBuilder setKey(String key) {
            databusKeysBuilder.key(key);
            return this;
        }

        @Override
        protected void setMethod() {
            // Cache update is the only cache builder that carries a value and a ttl.
            this.method = "ids_kv_cache_update";
        }

        /**
         * Set ttl time.
         *
         * @param ttlTime ttlTime
         * @return CacheUpdateBuilder
         */
        public CacheUpdateBuilder setTtlTime(long ttlTime) {
            // The ttl travels in the controls, not in the stored value, so it is sent even when
            // setValue is never called.
            kvControlsBuilder.ttl(ttlTime);
            return this;
        }

        /**
         * Set value and data version.
         *
         * @param value       value
         * @param dataVersion dataVersion
         * @return CacheUpdateBuilder
         */
        public CacheUpdateBuilder setValue(String value, int dataVersion) {
            // Value and dataVersion are always written together here. A later setValue therefore
            // replaces both and never leaves a version from an earlier call.
            idsDataValues.setValue(value);
            idsDataValues.setDataVersion(dataVersion);
            return this;
        }
    }

    /**
     * Fixes args to "cache" for the cache delete and update builders, so each concrete subclass
     * supplies only the method name.
     */
    private abstract static class CommonCacheModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            this.args = "cache";
        }
    }

    /**
     * Query counterpart of CommonCacheModifyBuilder. It uses the same "cache" args, but its
     * build() returns a query operation.
     */
    private abstract static class CommonCacheQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.args = "cache";
        }
    }

    /**
     * LocalQueryBuilder class encapsulate a local query operation that should be implemented,
     * constructed and executed.
     */
    public static class LocalQueryBuilder extends CommonLocalQueryBuilder {
        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExSpecialJson(String exSpecialJson) {
            databusKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey1(String exkey1) {
            databusKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey2(String exkey2) {
            databusKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey3(String exkey3) {
            databusKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionControlsJson) {
            // The extension controls JSON goes into the controls, while exSpecialJson goes into
            // the keys. The two JSON strings are sent in different parts of the call.
            kvControlsBuilder.extensionJson(extensionControlsJson);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setKey(String key) {
            databusKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLang(String lang) {
            databusKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set limit.
         *
         * @param limit limit
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLimit(int limit) {
            // limit and nextCursor exist only on the query builders and both travel in the
            // controls.
            kvControlsBuilder.limit(limit);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLocation(String location) {
            databusKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // EntitiesCommonBuilder.LocalQueryBuilder sends the same method name. Only the data
            // type set in getInterfaceCallImpl separates the two calls.
            this.method = "ids_kv_local_query";
        }

        /**
         * Set nextCursor.
         *
         * @param nextCursor nextCursor
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setNextCursor(int nextCursor) {
            kvControlsBuilder.nextCursor(nextCursor);
            return this;
        }

        /**
         * Set callingUid for query operation.
         *
         * @param callingUid for query operation
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * LocalDeleteBuilder class encapsulate a local delete operation that should be
     * implemented, constructed and executed.
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExSpecialJson(String exSpecialJson) {
            databusKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey1(String exkey1) {
            databusKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey2(String exkey2) {
            databusKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey3(String exkey3) {
            databusKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExtensionControlsJson(String extensionControlsJson) {
            kvControlsBuilder.extensionJson(extensionControlsJson);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setKey(String key) {
            databusKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLang(String lang) {
            databusKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLocation(String location) {
            databusKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method name as EntitiesCommonBuilder.LocalDeleteBuilder; the data type
            // "databus" separates the two calls.
            this.method = "ids_kv_local_delete";
        }

        /**
         * Set callingUid for delete operation.
         *
         * @param callingUid for delete operation
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * LocalUpdateBuilder class encapsulate a local update operation that should be
     * implemented, constructed and executed.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        /**
         * Set encryptMode.
         *
         * @param encryptMode encryptMode
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
            // encryptMode is offered only on the update builders; the query and delete builders
            // leave it unset.
            kvControlsBuilder.encryptedMode(encryptMode);
            return this;
        }

        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExSpecialJson(String exSpecialJson) {
            databusKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey1(String exkey1) {
            databusKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey2(String exkey2) {
            databusKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey3(String exkey3) {
            databusKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExtensionControlsJson(String extensionControlsJson) {
            kvControlsBuilder.extensionJson(extensionControlsJson);
            return this;
        }

        /**
         * Set extensionValueJson.
         *
         * @param extensionValueJson extensionValueJson
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExtensionValueJson(String extensionValueJson) {
            // The extension value JSON is stored in idsDataValues next to the value, not in the
            // controls.
            idsDataValues.setExtensionJson(extensionValueJson);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setKey(String key) {
            databusKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLang(String lang) {
            databusKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLocation(String location) {
            databusKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method name as EntitiesCommonBuilder.LocalUpdateBuilder; the data type
            // "databus" separates the two calls.
            this.method = "ids_kv_local_update";
        }

        /**
         * Set ttl time.
         *
         * @param ttlTime ttlTime
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setTtlTime(long ttlTime) {
            kvControlsBuilder.ttl(ttlTime);
            return this;
        }

        /**
         * Set value and data version.
         *
         * @param value       value
         * @param dataVersion dataVersion
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            idsDataValues.setValue(value);
            idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * Set callingUid for update operation.
         *
         * @param callingUid for update operation
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * Fixes args to "local" for the local delete and update builders.
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            this.args = "local";
        }
    }

    /**
     * Fixes args to "local" for the local query builder.
     */
    private abstract static class CommonLocalQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.args = "local";
        }
    }

    /**
     * Shared base for the query builders. It adds only build(); args and method are left to the
     * subclasses.
     */
    private abstract static class AbsCommonQueryBuilder extends AbsCommonBuilder {
        /**
         * Construct a DatabusCommonQueryOperation instance.
         *
         * @return DatabusCommonQueryOperation
         */
        public DatabusCommonOperation.DatabusCommonQueryOperation build() {
            // build() is declared in a private class but is still callable on the public
            // subclasses that inherit it. It returns the query operation type, whose execute
            // yields a list of values.
            return new DatabusCommonOperation.DatabusCommonQueryOperation(super.getInterfaceCallImpl().build());
        }
    }

    /**
     * Shared base for the delete and update builders. It differs from the query base only in the
     * operation type that build() returns.
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Construct a DatabusCommonModifyOperation instance.
         *
         * @return DatabusCommonModifyOperation
         */
        public DatabusCommonOperation.DatabusCommonModifyOperation build() {
            // Modify builders return an operation whose execute yields an int error code instead
            // of a list.
            return new DatabusCommonOperation.DatabusCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * This class is base builder for all abstract or concrete builder classes.
     * It is used for assistance commands construct and execute.
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Each builder instance gets its own keys builder, so keys set on one builder never leak
         * into another. Keys set before a build() stay in place for any later build() on the same
         * instance.
         */
        protected KvMainData.DatabusKeys.DatabusKeysBuilder databusKeysBuilder = KvMainData.DatabusKeys.builder();

        /**
         * Assembles the whole call from the state gathered by the setters. Each call builds the
         * keys, metadata and controls again, so calling build() twice gives two calls with the
         * same content.
         */
        protected InterfaceCallImpl.InterfaceCallImplBuilder getInterfaceCallImpl() {
            // setMethod and setArgs must run before args and method are read below. The subclasses
            // fill these fields only here, so skipping either call would send the call without
            // them.
            setMethod();
            setArgs();
            KvMainData kvMainData = new KvMainData();
            // The data type "databus" is what tells these calls apart from the entities builders.
            // Those builders use the same method names, such as "ids_kv_local_query", with
            // "t_entities_common".
            kvMainData.setDataType("databus");
            // The databus keys are fixed here, so setters called after build() do not change an
            // operation that was already built.
            kvMainData.setDatabusKeys(databusKeysBuilder.build());
            kvMainData.setIdsDataValues(idsDataValues);
            // Unlike EntitiesCommonBuilder, no callback is passed here, and the databus builders
            // offer no setter for one.
            return InterfaceCallImpl.builder()
                    .args(args)
                    .kvMainData(kvMainData)
                    .idsEntitiesMetadata(entitiesMetadataBuilder.build())
                    .method(method)
                    .kvControls(kvControlsBuilder.build());
        }

        /**
         * The abstract method that should be override by sub-class, it is called in
         * getInterfaceCallImpl() to set the method name for call.
         */
        protected abstract void setMethod();

        /**
         * The abstract method that should be override by sub-class, it is called in
         * getInterfaceCallImpl() to set the args for call.
         */
        protected abstract void setArgs();
    }
}
