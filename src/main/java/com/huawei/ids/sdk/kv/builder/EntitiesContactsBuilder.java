/*
 * Builds local and cloud requests for the entities_contacts data type. Two abstract layers fix the
 * shared fields: AbsCommonModifyBuilder sets dataType and returns an
 * EntitiesContactsModifyOperation from build, its local and cloud subclasses set args, and each
 * public builder sets only its method string. Setters add lookup entries such as exkey, language,
 * location and ownerid to keys, and route callingUid, requestId, uid and devFakeId into the
 * metadata builder. Queries use their own CommonQueryBuilder, which is local only and builds an
 * EntitiesContactsQueryOperation.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;
import com.huawei.ids.sdk.kv.IDataServiceCallback;

public class EntitiesContactsBuilder {
    /**
     * Common root of every modify builder here, so local and cloud updates and deletes all target
     * the same data type and produce the same operation class.
     */
    private abstract static class AbsCommonModifyBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setDataType() {
            dataType = "entities_contacts";
        }

        /**
         * 获取build
         *
         * @return EntitiesContactsModifyOperation
         */
        public EntitiesContactsOperation.EntitiesContactsModifyOperation build() {
            // Returns the same operation class for all four modify builders; the method and args
            // set by the subclass hooks are what separate them.
            return new EntitiesContactsOperation.EntitiesContactsModifyOperation(getBuilder().build());
        }
    }

    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        /**
         * Private constructors of nested classes are still reachable from the enclosing class, so
         * only the builders declared in EntitiesContactsBuilder can extend this one.
         */
        private CommonLocalModifyBuilder() {

        }

        @Override
        protected void setArgs() {
            args = "local";
        }
    }

    /**
     * Cloud counterpart of CommonLocalModifyBuilder; its builders accept devFakeId, requestId, uid
     * and a callback, which the local builders do not offer.
     */
    private abstract static class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        private CommonCloudModifyBuilder() {

        }

        @Override
        protected void setArgs() {
            args = "cloud";
        }
    }

    /**
     * Local update request; unlike the delete builder it also carries a value and data version
     * through setValue.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_update";
        }

        /**
         * 添加修改的value和值
         *
         * @param value value
         * @param dataVersion dataVersion
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Writes into the shared idsDataValues object, so only the last call's value and
            // version are kept.
            this.idsDataValues.setValue(value);
            this.idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        /**
         * The entry is stored under the key name language, not lang.
         */
        public LocalUpdateBuilder setLang(String lang){
            keys.put("language", lang);
            return this;
        }

        public LocalUpdateBuilder setLocation(String location){
            keys.put("location", location);
            return this;
        }

        public LocalUpdateBuilder setOwnerId(String ownerId) {
            // The key name is the lowercase ownerid; the local builders put it only in keys, while
            // the cloud builders also copy it into the metadata.
            keys.put("ownerid", ownerId);
            return this;
        }

        /**
         * Goes into the controls builder rather than keys, and the JSON string is passed as given
         * without being checked here.
         */
        public LocalUpdateBuilder setExtensionControlsJson(String extensionJson) {
            this.kvControlsBuilder.extensionJson(extensionJson);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * Offers the same lookup setters as LocalUpdateBuilder, and no setValue.
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        public LocalDeleteBuilder() {

        }

        @Override
        protected void setMethod() {
            method = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public LocalDeleteBuilder setLang(String lang){
            keys.put("language", lang);
            return this;
        }

        public LocalDeleteBuilder setLocation(String location){
            keys.put("location", location);
            return this;
        }

        public LocalDeleteBuilder setOwnerId(String ownerId) {
            keys.put("ownerid", ownerId);
            return this;
        }

        public LocalDeleteBuilder setExtensionControlsJson(String extensionJson) {
            this.kvControlsBuilder.extensionJson(extensionJson);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * Cloud delete request; besides the keys it can set device, request and user metadata and a
     * callback.
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_cloud_delete";
        }

        public CloudDeleteBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public CloudDeleteBuilder setLang(String lang){
            keys.put("language", lang);
            return this;
        }

        public CloudDeleteBuilder setLocation(String location){
            keys.put("location", location);
            return this;
        }

        /**
         * Written to both places, keys under ownerid and the metadata builder, so the two hold the
         * same id after one call; calling it again updates both.
         */
        public CloudDeleteBuilder setOwnerId(String ownerId) {
            keys.put("ownerid", ownerId);
            entitiesMetadataBuilder.ownerId(ownerId);
            return this;
        }

        /**
         * 设置依附的deviceId
         * @param devFakeId devFakeId
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setDevFakeId(String devFakeId) {
            // Only the metadata builder receives this id; it does not appear among the keys.
            entitiesMetadataBuilder.devFakeId(devFakeId);
            return this;
        }

        public CloudDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public CloudDeleteBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        public CloudDeleteBuilder setUid(String uid) {
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Cloud update request; it has no setLang or setLocation, so only exkey and ownerid can be set
     * as keys.
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_cloud_update";
        }

        /**
         * 添加修改的value和值
         *
         * @param value value
         * @param dataVersion dataVersion
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            this.idsDataValues.setValue(value);
            this.idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public CloudUpdateBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public CloudUpdateBuilder setOwnerId(String ownerId) {
            keys.put("ownerid", ownerId);
            entitiesMetadataBuilder.ownerId(ownerId);
            return this;
        }

        public CloudUpdateBuilder setDevFakeId(String devFakeId) {
            entitiesMetadataBuilder.devFakeId(devFakeId);
            return this;
        }

        public CloudUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        public CloudUpdateBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        public CloudUpdateBuilder setUid(String uid) {
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        /**
         * Each call replaces the stored callback; the local builders have no such setter.
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Separate from the modify hierarchy because build must return a query operation; it
     * hard-codes the local args, so this class offers no cloud query builder.
     */
    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setDataType() {
            dataType = "entities_contacts";
        }

        @Override
        protected void setArgs() {
            args = "local";
        }

        /**
         * 获取build
         *
         * @return EntitiesContactsQueryOperation
         */
        public EntitiesContactsOperation.EntitiesContactsQueryOperation build() {
            // Wraps the result of getBuilder().build() in the query operation whose execute
            // returns the matched data values.
            return new EntitiesContactsOperation.EntitiesContactsQueryOperation(getBuilder().build());
        }
    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

        public LocalQueryBuilder() {

        }

        @Override
        protected void setMethod() {
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setExkey(String exkey) {
            keys.put("exkey", exkey);
            return this;
        }

        public LocalQueryBuilder setOwnerId(String ownerId) {
            keys.put("ownerid", ownerId);
            return this;
        }

        public LocalQueryBuilder setLang(String lang){
            keys.put("language", lang);
            return this;
        }

        public LocalQueryBuilder setLocation(String location){
            keys.put("location", location);
            return this;
        }

        /**
         * Like the local modify builders, queries can pass extension control JSON through the
         * controls builder.
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionJson) {
            this.kvControlsBuilder.extensionJson(extensionJson);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }
}
