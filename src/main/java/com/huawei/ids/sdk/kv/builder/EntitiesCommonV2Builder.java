/*
 * Assembles cloud delete and cloud update requests for the t_entities_common_v2 data type. A
 * shared abstract builder fixes dataType and args through the base class hooks. Each public
 * builder fixes method and gathers lookup keys, request metadata, an optional callback and, for
 * updates, the value to write. build wraps the base builder's result in an
 * EntitiesCommonV2ModifyOperation whose execute sends it, so both builders produce the same
 * operation type, told apart only by the method string.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;
import com.huawei.ids.sdk.kv.IDataServiceCallback;
import com.huawei.ids.sdk.utils.CheckParamUtil;

import java.util.Map;

public class EntitiesCommonV2Builder {
    /**
     * Private and abstract, so callers can only use the concrete builders below, which inherit the
     * data type, args and build method from here.
     */
    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setDataType() {
            dataType = "t_entities_common_v2";
        }

        @Override
        protected void setArgs() {
            args = "cloud";
        }

        /**
         * 获取build
         *
         * @return EntitiesCommonV2ModifyOperation
         */
        public EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation build() {
            // Calls getBuilder().build() to obtain the InterfaceCallImpl and hands it to the
            // operation's package-private constructor.
            return new EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation(getBuilder().build());
        }
    }

    public static class CloudDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_cloud_delete";
        }

        /**
         * Stored under the fixed key name keyType; a later setKeys whose map holds a keyType entry
         * replaces this value, and the reverse order keeps this one.
         */
        public CloudDeleteBuilder setKeyType(String keyType) {
            keys.put("keyType", keyType);
            return this;
        }

        /**
         * 设置key对应的值
         *
         * @param keys map
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setKeys(Map<String, String> keys) {
            // The argument is checked by CheckParamUtil before any entry is copied, and the
            // parameter shadows the field, so this.keys is the builder's own map while keys is the
            // caller's.
            CheckParamUtil.checkMapValues(keys);
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                this.keys.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * @param callingUid callingUid
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setCallingUid(String callingUid) {
            // Goes to the metadata builder, not into the keys map, as do requestId and uid below.
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * 每次请求id
         * @param requestId requestId
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        /**
         * @param uid uid
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setUid(String uid) {
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        /**
         * Each call replaces the previously stored callback.
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Same as CloudDeleteBuilder except for the update method and setValue, which supplies the
     * data to write.
     */
    public static class CloudUpdateBuilder extends CommonModifyBuilder {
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
            // Both fields go into the shared idsDataValues object, so a second call overwrites the
            // first value and version.
            this.idsDataValues.setValue(value);
            this.idsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public CloudUpdateBuilder setKeyType(String keyType) {
            keys.put("keyType", keyType);
            return this;
        }

        /**
         * 设置key对应的值
         *
         * @param keys map
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setKeys(Map<String, String> keys) {
            CheckParamUtil.checkMapValues(keys);
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                this.keys.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * @param callingUid callingUid
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * 每次请求id
         * @param requestId requestId
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setRequestId(String requestId) {
            entitiesMetadataBuilder.requestId(requestId);
            return this;
        }

        /**
         * @param uid uid
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setUid(String uid) {
            entitiesMetadataBuilder.uid(uid);
            return this;
        }

        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.callback = callback;
            return this;
        }
    }
}
