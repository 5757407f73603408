/*
 * Builds local query, update and delete requests for the t_entities_device_support_app_datas data
 * type. Its layout matches the installed-apps builder, with AbsCommonBuilder fixing args and data
 * type and two private abstract builders choosing the operation that build returns, but records
 * here take both app_name and device_type keys. The query builder's operation parses each returned
 * value from JSON into DevSupportedAppDataValues.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;

public class EntitiesDevSupportedAppsBuilder {
    /**
     * Every request from this class is local and targets the same data type.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setArgs() {
            args = "local";
        }

        @Override
        protected void setDataType() {
            dataType = "t_entities_device_support_app_datas";
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder{

        /**
         * Private, so only builders nested here can extend it.
         */
        private CommonQueryBuilder() {

        }

        /**
         * 获取build
         *
         * @return EntitiesDevSupportedAppsQueryOperation
         */
        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation build() {
            // The query operation built here turns the raw values into DevSupportedAppDataValues
            // when executed.
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation(getBuilder().build());
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {

        private CommonModifyBuilder() {

        }

        /**
         * 获取build
         *
         * @return EntitiesDevSupportedAppsModifyOperation
         */
        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation build() {
            // Shared by update and delete; the method string set in each subclass separates them.
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation(getBuilder().build());
        }
    }


    public static class LocalQueryBuilder extends CommonQueryBuilder {

        public LocalQueryBuilder() {

        }

        @Override
        protected void setMethod() {
            // Query, update and delete differ only in this method string and in the type that
            // build returns.
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setAppName(String appName) {
            keys.put("app_name", appName);
            return this;
        }

        /**
         * Stored under device_type, the second key besides app_name.
         */
        public LocalQueryBuilder setDeviceType(String deviceType) {
            keys.put("device_type", deviceType);
            return this;
        }

        /**
         * Sent through the metadata builder rather than keys.
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    public static class LocalUpdateBuilder extends CommonModifyBuilder {

        public LocalUpdateBuilder()  {

        }

        @Override
        protected void setMethod() {
            method = "ids_kv_local_update";
        }

        public LocalUpdateBuilder setAppName(String appName) {
            keys.put("app_name", appName);
            return this;
        }

        public LocalUpdateBuilder setDeviceType(String deviceType) {
            keys.put("device_type", deviceType);
            return this;
        }

        /**
         * 添加修改的value和值
         *
         * @param value value
         * @param dataVersion dataVersion
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Only the last call's value and version remain, since both are written to the shared
            // idsDataValues.
            this.idsDataValues.setValue(value);
            this.idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * Takes the same two keys as update but no value.
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {

        public LocalDeleteBuilder() {
        }

        @Override
        protected void setMethod() {
            method = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder setAppName(String appName) {
            keys.put("app_name", appName);
            return this;
        }

        public LocalDeleteBuilder setDeviceType(String deviceType) {
            keys.put("device_type", deviceType);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }
}
