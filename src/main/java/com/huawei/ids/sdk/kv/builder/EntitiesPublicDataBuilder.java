/*
 * Assembles a cloud-side public data query. The caller fills a CloudQueryBuilder with a calling
 * uid, a request id, a namespace list and a callback, and build() turns them into an
 * EntitiesPublicDataQueryOperation. AbsCommonBuilder packs the fields into an InterfaceCallImpl
 * builder under the fixed data type t_entities_public_data. AbsCommonQueryBuilder fixes args to
 * "cloud", and the concrete class fixes the method name. setMethod and setArgs run only inside
 * getInterfaceCallImpl, so method and args are filled at build time, not when the setters are
 * called.
 */
package com.huawei.ids.sdk.kv.builder;

import android.text.TextUtils;

import com.huawei.ids.sdk.kv.BaseBuilder;
import com.huawei.ids.sdk.kv.IDataServiceCallback;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 公共数据Build类：公共数据云侧查询
 */

public class EntitiesPublicDataBuilder {

    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Namespace list sent with the query. It starts empty, and setNameSpaces replaces it as a
         * whole rather than merging into it.
         */
        protected ArrayList<KvMainData.PublicDataNameSpace> publicDataNameSpaces = new ArrayList<>();

        /**
         * setMethod and setArgs must run before method and args are read below; otherwise the call
         * builder would carry whatever those inherited fields held before.
         */
        protected InterfaceCallImpl.InterfaceCallImplBuilder getInterfaceCallImpl() {
            setMethod();
            setArgs();

            KvMainData kvMainData = new KvMainData();
            kvMainData.setDataType("t_entities_public_data");
            kvMainData.setPublicDataNameSpaces(publicDataNameSpaces);
            kvMainData.setIdsDataValues(idsDataValues);
            return InterfaceCallImpl.builder().args(args).kvMainData(kvMainData)
                    .idsEntitiesMetadata(entitiesMetadataBuilder.build()).callback(callback).method(method)
                    .kvControls(kvControlsBuilder.build());
        }

        protected abstract void setArgs();

        protected abstract void setMethod();
    }

    public static class CloudQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_cloud_query";
        }

        /**
         * 设置调用者身份标识
         *
         * @param callingUid callingUid
         * @return CloudQueryBuilder
         */
        public CloudQueryBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

        /**
         * 设置请求id
         *
         * @param requestId requestId
         * @return CloudQueryBuilder
         */
        public CloudQueryBuilder setRequestId(String requestId) {
            // A null or empty id is replaced by a random UUID string, so the request always
            // carries a non-empty id. For example, setRequestId("") gets a fresh UUID, while
            // setRequestId("r-1") keeps "r-1".
            entitiesMetadataBuilder.requestId(TextUtils.isEmpty(requestId) ? UUID.randomUUID().toString() : requestId);
            return this;
        }

        /**
         * 设置公共数据的命名空间列表
         *
         * @param publicDataNameSpaces publicDataNameSpaces
         * @return CloudQueryBuilder
         */
        public CloudQueryBuilder setNameSpaces(ArrayList<KvMainData.PublicDataNameSpace> publicDataNameSpaces) {
            // Stores the caller's list object itself, so changes the caller makes to that list
            // before build() are seen by the query.
            this.publicDataNameSpaces = publicDataNameSpaces;
            return this;
        }

        /**
         * 设置接口异步回调
         *
         * @param callback 接口异步回调
         * @return CloudQueryBuilder
         */
        public CloudQueryBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.callback = callback;
            return this;
        }
    }

    private abstract static class AbsCommonQueryBuilder extends AbsCommonBuilder {

        @Override
        protected void setArgs() {
            args = "cloud";
        }

        /**
         * Each call runs getInterfaceCallImpl again, so the operation reflects the field values
         * current at that moment.
         */
        public EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation build() {
            return new EntitiesPublicDataOperation.EntitiesPublicDataQueryOperation(getInterfaceCallImpl().build());
        }
    }
}
