/*
 * Builds local query, update and delete requests for the t_entities_device_install_app_datas data
 * type. AbsCommonBuilder fixes args to local and sets the data type, two private abstract builders
 * pick the operation that build returns, and each public builder sets its method and lets callers
 * add the app_name key and a callingUid. Only LocalUpdateBuilder carries a value and data version.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;

public class EntitiesDevInstalledAppsBuilder {
    /**
     * Shared by queries and modifications, so every request here is local and targets the same
     * data type.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setArgs() {
            args = "local";
        }

        @Override
        protected void setDataType() {
            dataType = "t_entities_device_install_app_datas";
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder{

        /**
         * Private constructor: only builders nested in this class can extend it.
         */
        private CommonQueryBuilder() {

        }

        /**
         * 获取build
         *
         * @return EntitiesDevInstalledAppsQueryOperation
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation build() {
            // Returns a query operation whose execute yields the raw list of IdsDataValues.
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation(getBuilder().build());
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {

        private CommonModifyBuilder() {

        }

        /**
         * 获取build
         *
         * @return EntitiesDevInstalledAppsModifyOperation
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation build() {
            // Update and delete both build this modify operation; the method string set by the
            // subclass separates them.
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation(getBuilder().build());
        }
    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

        public LocalQueryBuilder() {

        }

        @Override
        protected void setMethod() {
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setAppName(String appName) {
            keys.put("app_name", appName);
            return this;
        }

        /**
         * callingUid goes into the metadata builder, not into keys.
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

        /**
         * 添加修改的value和值
         *
         * @param value value
         * @param dataVersion dataVersion
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Writes to the shared idsDataValues, so a repeated call keeps only the last value and
            // version.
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
     * Delete takes the same app_name key as update but no value.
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

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            this.entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }
}
