package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.BaseBuilder;
import com.huawei.ids.sdk.kv.IDataServiceCallback;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;

/**
 * This class is a series of builder class for doing to cloud and local related work.
 * All private abstract inner classes are base builder classes and can not be instantiated.
 * All public static inner classes are concrete implement of base builder, they can be instantiated.
 */
public class EntitiesCommonBuilder {
    /**
     * Base builder for local query operations.
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * The only base here with query args. It fixes them to "local", and there is no cloud or
         * cache query builder in this class.
         */
        @Override
        protected void setArgs() {
            this.args = "local";
        }

        /**
         * Construct an EntitiesCommonQueryOperation instance.
         *
         * @return EntitiesCommonQueryOperation
         */
        public EntitiesCommonOperation.EntitiesCommonQueryOperation build() {
            // Returns the query operation, whose result type is defined in
            // EntitiesCommonOperation.
            return new EntitiesCommonOperation.EntitiesCommonQueryOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * CloudDeleteBuilder class encapsulate a cloud delete operation that should be
     * implemented, constructed and executed.
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        /**
         * Set data service callback for delete operation.
         *
         * @param sync The callback for the operation
         * @return CloudDeleteBuilder instance
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub sync) {
            // The stub is kept in the inherited callback field and handed to InterfaceCallImpl
            // when build() runs. A later call to this setter replaces the earlier stub.
            this.callback = sync;
            return this;
        }

        /**
         * Set ownerId.
         *
         * @param ownerId ownerId
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setOwnerId(String ownerId) {
            // ownerId is part of the entities keys only; the databus builders have no such field.
            entitiesCommonKeysBuilder.ownerId(ownerId);
            return this;
        }

        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExSpecialJson(String exSpecialJson) {
            entitiesCommonKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey1(String exkey1) {
            entitiesCommonKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey2(String exkey2) {
            entitiesCommonKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey3(String exkey3) {
            entitiesCommonKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExtensionControlsJson(String extensionControlsJson) {
            // The extension controls JSON travels in the controls, while exSpecialJson travels in
            // the keys.
            kvControlsBuilder.extensionJson(extensionControlsJson);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setKey(String key) {
            entitiesCommonKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setLang(String lang) {
            entitiesCommonKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setLocation(String location) {
            entitiesCommonKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Together with the "cloud" args, this name selects the delete operation.
            this.method = "ids_kv_cloud_delete";
        }

        /**
         * Set uid for delete operation.
         *
         * @param uid for delete operation
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setUid(String uid) {
            // uid and requestId go into the entities metadata next to callingUid. Only the cloud
            // builders can set them.
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        /**
         * Set requestId for delete operation.
         *
         * @param requestId for delete operation
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        /**
         * Set callingUid for delete operation.
         *
         * @param callingUid for delete operation
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * CloudUpdateBuilder class encapsulate a cloud update operation that should be
     * implemented, constructed and executed.
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        /**
         * Set data service callback for update operation.
         *
         * @param sync The callback for the operation
         * @return CloudUpdateBuilder instance
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub sync) {
            // Same callback handling as CloudDeleteBuilder; the stub is read only when build()
            // assembles the call.
            this.callback = sync;
            return this;
        }

        /**
         * Set encryptMode.
         *
         * @param encryptMode encryptMode
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setEncryptMode(int encryptMode) {
            // encryptMode travels in the controls and is offered only on the update builders.
            kvControlsBuilder.encryptedMode(encryptMode);
            return this;
        }

        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExSpecialJson(String exSpecialJson) {
            entitiesCommonKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey1(String exkey1) {
            entitiesCommonKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey2(String exkey2) {
            entitiesCommonKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey3(String exkey3) {
            entitiesCommonKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExtensionControlsJson(String extensionControlsJson) {
            kvControlsBuilder.extensionJson(extensionControlsJson);
            return this;
        }

        /**
         * Set key.
         *
         * @param key key
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setKey(String key) {
            entitiesCommonKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setLang(String lang) {
            entitiesCommonKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setLocation(String location) {
            entitiesCommonKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Cloud update and cloud delete share the "cloud" args, so only this method name tells
            // them apart.
            this.method = "ids_kv_cloud_update";
        }

        /**
         * Set ownerId.
         *
         * @param ownerId ownerId
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setOwnerId(String ownerId) {
            entitiesCommonKeysBuilder.ownerId(ownerId);
            return this;
        }

        /**
         * Set ttl time.
         *
         * @param ttlTime ttlTime
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setTtlTime(long ttlTime) {
            // The ttl is carried in the controls, not in the stored value.
            kvControlsBuilder.ttl(ttlTime);
            return this;
        }

        /**
         * Set value and data version.
         *
         * @param value       value
         * @param dataVersion dataVersion
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            // Value and dataVersion are written together, so a later call replaces both at once.
            idsDataValues.setValue(value);
            idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * Set uid for update operation.
         *
         * @param uid for update operation
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setUid(String uid) {
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        /**
         * Set requestId for update operation.
         *
         * @param requestId for update operation
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        /**
         * Set callingUid for update operation.
         *
         * @param callingUid for update operation
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * Fixes args to "cloud" for the cloud delete and update builders. Only these two builders
     * accept a callback, uid and requestId.
     */
    private abstract static class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            this.args = "cloud";
        }
    }

    /**
     * LocalQueryBuilder class encapsulate a local query operation that should be implemented,
     * constructed and executed.
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        /**
         * Set ownerId.
         *
         * @param ownerId ownerId
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setOwnerId(String ownerId) {
            entitiesCommonKeysBuilder.ownerId(ownerId);
            return this;
        }

        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExSpecialJson(String exSpecialJson) {
            entitiesCommonKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey1(String exkey1) {
            entitiesCommonKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey2(String exkey2) {
            entitiesCommonKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey3(String exkey3) {
            entitiesCommonKeysBuilder.exkey3(exkey3);
            return this;
        }

        /**
         * Set extensionControlsJson.
         *
         * @param extensionControlsJson extensionControlsJson
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionControlsJson) {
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
            entitiesCommonKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLang(String lang) {
            entitiesCommonKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set limit.
         *
         * @param limit limit
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLimit(int limit) {
            // limit and nextCursor are offered only on this query builder and travel in the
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
            entitiesCommonKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // DatabusCommonBuilder.LocalQueryBuilder sends the same method name. Only the data
            // type "t_entities_common" separates the two calls.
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
            // callingUid is the only metadata the local builders expose; uid and requestId are
            // cloud-only.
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
         * Sets the same "local" that CommonLocalModifyBuilder sets, so the store is the same
         * whichever of the two runs.
         */
        @Override
        protected void setArgs() {
            this.args = "local";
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

        /**
         * Set exSpecialJson.
         *
         * @param exSpecialJson exSpecialJson
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExSpecialJson(String exSpecialJson) {
            entitiesCommonKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey1(String exkey1) {
            entitiesCommonKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey2(String exkey2) {
            entitiesCommonKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey3(String exkey3) {
            entitiesCommonKeysBuilder.exkey3(exkey3);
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
            entitiesCommonKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLang(String lang) {
            entitiesCommonKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLocation(String location) {
            entitiesCommonKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method name as the databus local delete builder; the data type separates the
            // two calls.
            this.method = "ids_kv_local_delete";
        }

        /**
         * Set ownerId.
         *
         * @param ownerId ownerId
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setOwnerId(String ownerId) {
            entitiesCommonKeysBuilder.ownerId(ownerId);
            return this;
        }
    }

    /**
     * LocalUpdateBuilder class encapsulate a local update operation that should be
     * implemented, constructed and executed.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        /**
         * Sets the same "local" that CommonLocalModifyBuilder sets, so the store is the same
         * whichever of the two runs.
         */
        @Override
        protected void setArgs() {
            this.args = "local";
        }

        /**
         * Set encryptMode.
         *
         * @param encryptMode encryptMode
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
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
            entitiesCommonKeysBuilder.exSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * Set exkey1.
         *
         * @param exkey1 exkey1
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey1(String exkey1) {
            entitiesCommonKeysBuilder.exkey1(exkey1);
            return this;
        }

        /**
         * Set exkey2.
         *
         * @param exkey2 exkey2
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey2(String exkey2) {
            entitiesCommonKeysBuilder.exkey2(exkey2);
            return this;
        }

        /**
         * Set exkey3.
         *
         * @param exkey3 exkey3
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey3(String exkey3) {
            entitiesCommonKeysBuilder.exkey3(exkey3);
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
            entitiesCommonKeysBuilder.key(key);
            return this;
        }

        /**
         * Set lang.
         *
         * @param lang lang
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLang(String lang) {
            entitiesCommonKeysBuilder.lang(lang);
            return this;
        }

        /**
         * Set location.
         *
         * @param location location
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLocation(String location) {
            entitiesCommonKeysBuilder.location(location);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method name as the databus local update builder; the data type separates the
            // two calls.
            this.method = "ids_kv_local_update";
        }

        /**
         * Set ownerId.
         *
         * @param ownerId ownerId
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setOwnerId(String ownerId) {
            entitiesCommonKeysBuilder.ownerId(ownerId);
            return this;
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
            // Value and dataVersion are written together, so a later call replaces both at once.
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
     * Shared base for the cloud and local modify builders. build() is inherited by the public
     * subclasses even though this class is private.
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Construct an EntitiesCommonModifyOperation instance.
         *
         * @return EntitiesCommonModifyOperation
         */
        public EntitiesCommonOperation.EntitiesCommonModifyOperation build() {
            // Each build() assembles a fresh call from the current state of the builder.
            return new EntitiesCommonOperation.EntitiesCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * This class is base builder for all abstract or concrete builder classes.
     * It is used for assistance commands construct and execute.
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Each builder instance owns its keys builder. Values set here stay in place across
         * repeated build() calls on the same instance.
         */
        protected KvMainData.EntitiesCommonKeys.EntitiesCommonKeysBuilder entitiesCommonKeysBuilder
                = KvMainData.EntitiesCommonKeys.builder();

        /**
         * Same assembly as in DatabusCommonBuilder, but with the entities keys and the data type
         * "t_entities_common", and with the callback passed along.
         */
        protected InterfaceCallImpl.InterfaceCallImplBuilder getInterfaceCallImpl() {
            // setMethod and setArgs fill method and args, which are read further down. Calling
            // them here means every build() uses the subclass values.
            setMethod();
            setArgs();
            KvMainData kvMainData = new KvMainData();
            // The data type separates these calls from the databus ones, which share the same
            // method names.
            kvMainData.setDataType("t_entities_common");
            // The keys are fixed at this point, so setters called after build() affect only later
            // builds.
            kvMainData.setEntitiesCommonKeys(entitiesCommonKeysBuilder.build());
            kvMainData.setIdsDataValues(idsDataValues);
            // The callback is passed for every builder. The local builders have no setter for it,
            // so for them it keeps the value BaseBuilder starts it with.
            return InterfaceCallImpl.builder()
                    .args(args)
                    .kvMainData(kvMainData)
                    .idsEntitiesMetadata(entitiesMetadataBuilder.build())
                    .callback(callback)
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
