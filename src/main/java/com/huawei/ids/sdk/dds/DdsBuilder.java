/*
 * Groups the builders for the local DDS operations: open, sync-range setup, close, delete
 * database, subscribe, sync, put, batch put, get, get by key prefix, delete and batch delete. Each
 * builder collects its arguments into the values map it inherits from DdsBaseBuilder and checks
 * them as they are added. Its build() then sets a fixed method string and wraps a new DdsCallImpl
 * in a BaseOperation. DdsCallImpl reads the method, store id and values when it is constructed, so
 * setters must run before build(). The store id is not checked here; a blank one is refused only
 * when the call runs.
 */
package com.huawei.ids.sdk.dds;

import android.text.TextUtils;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.BaseOperation;
import com.huawei.ids.sdk.utils.CheckParamUtil;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * DDS数据请求构造器
 */
public class DdsBuilder {

    /**
     * DDS打开数据库请求构造器类
     */
    public static class OpenDbBuilder extends DdsBaseBuilder<OpenDbBuilder> {
        private static final String TAG = "OpenDbBuilder";

        /**
         * OpenDbBuilder
         */
        public OpenDbBuilder() {
        }

        /**
         * 设置 Options
         *
         * @param options options
         * @return OpenDbBuilder
         * @throws IdsException ids异常数据
         */
        public OpenDbBuilder setOptions(Map<String, String> options) throws IdsException {
            // If checkMapValues throws, nothing has been merged yet. Otherwise the options are
            // added to the existing values, and equal keys take the new option.
            CheckParamUtil.checkMapValues(options);
            getValues().putAll(options);
            return this;
        }

        @Override
        protected OpenDbBuilder self() {
            return this;
        }

        /**
         * DDS打开数据库命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // The method is set in build(), just before DdsCallImpl is created, so that its
            // constructor picks it up; the other builders follow the same order.
            setMethod("ids_dds_local_open");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS设置同步范围构造器类
     */
    public static class SetSyncRangeBuilder extends DdsBaseBuilder<SetSyncRangeBuilder> {
        private static final String TAG = "SetSyncRangeBuilder";

        /**
         * SetSyncRangeBuilder
         */
        public SetSyncRangeBuilder() {
        }

        private void addLocalRange(String range) {
            // Each range becomes its own key with an empty value, and the prefix keeps local and
            // remote ranges apart in the shared map: ranges ["a","b"] give the keys localRangea
            // and localRangeb.
            getValues().put("localRange" + range, "");
        }

        private void addRemoteRange(String range) {
            // Remote ranges get their own prefix, so a range named in both lists yields two
            // distinct keys, such as localRangea and remoteRangea.
            getValues().put("remoteRange" + range, "");
        }

        /**
         * setSyncRanges
         *
         * @param localRange  设备离线同步范围
         * @param remoteRange 在线同步范围
         * @return SetSyncRangeBuilder
         * @throws IdsException ids 异常数据
         */
        public SetSyncRangeBuilder setSyncRanges(List<String> localRange,
            List<String> remoteRange)
            throws IdsException {
            // Both lists are checked before either is added, so a rejected remote list leaves no
            // local ranges behind.
            CheckParamUtil.checkListValues(localRange);
            CheckParamUtil.checkListValues(remoteRange);
            // Duplicate ranges in one list collapse into a single map key.
            localRange.forEach(range -> addLocalRange(range));
            remoteRange.forEach(range -> addRemoteRange(range));
            return this;
        }

        @Override
        protected SetSyncRangeBuilder self() {
            return this;
        }

        /**
         * DDS设置同步范围命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_setSyncRange");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS关闭数据库请求构造器类
     */
    public static class CloseDbBuilder extends DdsBaseBuilder<CloseDbBuilder> {
        /**
         * CloseDbBuilder
         */
        public CloseDbBuilder() {
        }

        /**
         * DDS关闭数据库命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_close");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected CloseDbBuilder self() {
            return this;
        }
    }

    /**
     * DDS删除数据库请求构造器类
     */
    public static class DeleteDbBuilder extends DdsBaseBuilder<DeleteDbBuilder> {
        /**
         * DeleteDbBuilder
         */
        public DeleteDbBuilder() {
        }

        /**
         * DDS删除数据库命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_deleteDb");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected DeleteDbBuilder self() {
            return this;
        }
    }

    /**
     * DDS订阅数据更新命令字
     */
    public static class SubscribeBuilder extends DdsBaseBuilder<SubscribeBuilder> {
        /**
         * SubscribeBuilder
         */
        public SubscribeBuilder() {
        }

        /**
         * setObserver
         *
         * @param observer 订阅数据的观察者
         * @return SubscribeBuilder
         */
        public SubscribeBuilder setObserver(IDdsDataObserver observer) throws IdsException {
            // A null observer is refused while building, so no wrapper around null is ever stored.
            if (observer == null) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "observer is null");
            }
            // What is stored is the Binder stub wrapping the observer, not the observer itself, so
            // change notifications can reach it through Binder transactions.
            getValues().put("observerBinder", new DdsObserverBinderImpl(observer));
            return this;
        }

        @Override
        protected SubscribeBuilder self() {
            return this;
        }

        /**
         * DDS订阅数据更新命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_subscribe");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS数据同步命令字
     */
    public static class SyncBuilder extends DdsBaseBuilder<SyncBuilder> {
        /**
         * SyncBuilder
         */
        public SyncBuilder() {
        }

        /**
         * sync
         *
         * @param networkId 设备id列表
         * @return SyncBuilder
         * @throws IdsException ids异常数据
         */
        public SyncBuilder sync(List<String> networkId) throws IdsException {
            CheckParamUtil.checkListValues(networkId);
            // The list itself is stored under networkId, so a second sync() call replaces the
            // earlier list instead of appending to it.
            getValues().put("networkId", networkId);
            return this;
        }

        @Override
        protected SyncBuilder self() {
            return this;
        }

        /**
         * DDS数据同步命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_sync");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS数据写入命令字
     */
    public static class PutBuilder extends DdsBaseBuilder<PutBuilder> {
        private static final String TAG = "PutBuilder";

        /**
         * PutBuilder
         */
        public PutBuilder() {
        }

        /**
         * setValue
         *
         * @param key   要写入的key
         * @param value 要写入的value
         * @return PutBuilder
         * @throws IdsException ids异常数据
         */
        public PutBuilder setValue(String key, Object value) throws IdsException {
            // TextUtils.isEmpty treats a null key and a zero-length key alike, so both are
            // refused, as is a null value; nothing is stored when this check fails.
            if (TextUtils.isEmpty(key) || value == null) {
                Logger.error(TAG, "key is empty or value is null");
                throw new IdsException(IdsStatusCode.PARAM_INVALID,
                    "key is empty or value is null");
            }
            // Several setValue calls add several keys, and a repeated key keeps the last value
            // given.
            getValues().put(key, value);
            return this;
        }

        @Override
        protected PutBuilder self() {
            return this;
        }

        /**
         * DDS数据写入命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_put");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS批量数据写入命令字
     */
    public static class BatchPutBuilder extends DdsBaseBuilder<BatchPutBuilder> {
        private static final String TAG = "BatchPutBuilder";

        /**
         * BatchPutBuilder
         */
        public BatchPutBuilder() {
        }

        /**
         * setValues
         *
         * @param values key和value的map表
         * @return BatchPutBuilder
         * @throws IdsException ids异常数据
         */
        @Override
        public BatchPutBuilder setValues(Map<String, Object> values) throws IdsException {
            // Overrides the protected base setter, which would swap in the caller's map, with a
            // checked merge into the existing map, so it combines with values already present.
            CheckParamUtil.checkMapValues(values);
            getValues().putAll(values);
            return this;
        }

        @Override
        protected BatchPutBuilder self() {
            return this;
        }

        /**
         * DDS批量数据写入命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchPut");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS数据读取命令字
     */
    public static class GetBuilder extends DdsBaseBuilder<GetBuilder> {
        private static final String TAG = "GetBuilder";

        /**
         * GetBuilder
         */
        public GetBuilder() {
        }

        /**
         * setKey
         *
         * @param key 要获取的值的key
         * @return GetBuilder
         * @throws IdsException ids异常数据
         */
        public GetBuilder setKey(String key) throws IdsException {
            if (TextUtils.isEmpty(key)) {
                Logger.error(TAG, "key is null or empty");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "key is null or empty");
            }
            // A key to read is sent as a map key with an empty placeholder value, so calling
            // setKey twice asks for two keys and a repeated key is asked for once.
            getValues().put(key, "");
            return this;
        }

        @Override
        protected GetBuilder self() {
            return this;
        }

        /**
         * DDS数据读取命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_get");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS根据keyPrefix批量读取数据命令字
     */
    public static class GetEntriesBuilder extends DdsBaseBuilder<GetEntriesBuilder> {
        private static final String TAG = "GetEntriesBuilder";

        /**
         * GetEntriesBuilder
         */
        public GetEntriesBuilder() {
        }

        /**
         * setKeyPrefix
         *
         * @param keyPrefix keyPrefix
         * @return GetEntriesBuilder
         * @throws IdsException ids异常数据
         */
        public GetEntriesBuilder setKeyPrefix(String keyPrefix) throws IdsException {
            if (TextUtils.isEmpty(keyPrefix)) {
                Logger.error(TAG, "keyPrefix is null or empty");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "keyPrefix is null or empty");
            }
            // The prefix is stored the same way as a get key, as a map key with an empty value.
            getValues().put(keyPrefix, "");
            return this;
        }

        @Override
        protected GetEntriesBuilder self() {
            return this;
        }

        /**
         * DDS根据keyPrefix批量读取数据命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_getEntries");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS删除数据命令字
     */
    public static class DeleteBuilder extends DdsBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * DeleteBuilder
         */
        public DeleteBuilder() {
        }

        /**
         * setKey
         *
         * @param key 要删除的key值
         * @return DeleteBuilder
         * @throws IdsException ids异常数据
         */
        public DeleteBuilder setKey(String key) throws IdsException {
            if (TextUtils.isEmpty(key)) {
                Logger.error(TAG, "key is null or empty");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "key is null or empty");
            }
            // Keys to delete use the same map-key form with an empty value.
            getValues().put(key, "");
            return this;
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }

        /**
         * DDS删除数据命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_delete");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

    /**
     * DDS批量删除数据命令字
     */
    public static class BatchDeleteBuilder extends DdsBaseBuilder<BatchDeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * BatchDeleteBuilder
         */
        public BatchDeleteBuilder() {
        }

        private void addKey(String key) {
            getValues().put(key, "");
        }

        /**
         * setKey
         *
         * @param key 要删除的key列表
         * @return BatchDeleteBuilder
         * @throws IdsException ids异常数据
         */
        public BatchDeleteBuilder setKey(List<String> key) throws IdsException {
            // The whole list is checked before any key is added, so a rejected list adds nothing.
            CheckParamUtil.checkListValues(key);
            key.forEach(k -> addKey(k));
            return this;
        }

        @Override
        protected BatchDeleteBuilder self() {
            return this;
        }

        /**
         * DDS批量删除数据命令字
         * <p>构造 AbstractCallImpl
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchDelete");
            return new BaseOperation(new DdsCallImpl(this));
        }
    }

}
