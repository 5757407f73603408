/*
 * Bridges JSON-encoded key-value requests to a distributed KvStore: callDds parses each request
 * into DdsData, dispatches on the operation name and returns the response serialized back to JSON.
 * initDds must first create the shared KvManager. open then creates or reuses a single-version
 * persistent store and records it in kvStoreMap and storeIdList. Every data operation looks the
 * store up by ID and answers DDS_NOT_OPEN when it is absent. close and deleteDb drop the store
 * from both collections only after the manager call succeeds, and store failures become status
 * responses through handleKvStoreException.
 */
package com.huawei.ids.adapter.car;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;
import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvManager;
import com.huawei.distributed.data.kvstore.common.KvManagerConfig;
import com.huawei.distributed.data.kvstore.common.KvManagerFactory;
import com.huawei.distributed.data.kvstore.common.KvStore;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.kvstore.common.KvStoreObserver;
import com.huawei.distributed.data.kvstore.common.KvStoreType;
import com.huawei.distributed.data.kvstore.common.Options;
import com.huawei.distributed.data.kvstore.common.SubscribeType;
import com.huawei.distributed.data.kvstore.common.SyncMode;
import com.huawei.distributed.data.kvstore.common.UserInfo;
import com.huawei.distributed.data.kvstore.common.Value;
import com.huawei.distributed.data.kvstore.common.ValueType;
import com.huawei.ids.adapter.IDdsCallBack;
import com.huawei.ids.core.data.dao.dds.DdsErrorCode;
import com.huawei.ids.core.data.dao.dds.bean.DdsData;
import com.huawei.ids.core.data.dao.dds.bean.DdsOperation;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.dds.DdsChangedData;
import com.huawei.intelligence.utils.log.Logger;

import galnorix.galnorix.galnorix.hiaia.galnorix.galnorix.SingleKvStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CarDdsAdapter {
    private static final String TAG = "CarDdsAdapter";

    /**
     * Maps an operation name (a DdsOperation enum name) to the handler that takes the parsed
     * request. SUBSCRIBE is not here because it also needs the caller's callback, so callDds
     * handles it separately.
     */
    private static final Map<String, Function<DdsData, CommonResponseData>> OPERATION_HANDLER_MAP = new HashMap<String, Function<DdsData, CommonResponseData>>() {
        {
            put(DdsOperation.OPEN.name(), data -> {
                return CarDdsAdapter.open(data);
            });
            put(DdsOperation.SET_SYNC_RANGE.name(), data -> {
                return CarDdsAdapter.setSyncRange(data);
            });
            put(DdsOperation.PUT.name(), data -> {
                return CarDdsAdapter.put(data);
            });
            put(DdsOperation.BATCH_PUT.name(), data -> {
                return CarDdsAdapter.batchPut(data);
            });
            put(DdsOperation.GET.name(), data -> {
                return CarDdsAdapter.get(data);
            });
            put(DdsOperation.GET_ENTRIES.name(), data -> {
                return CarDdsAdapter.getEntries(data);
            });
            put(DdsOperation.DELETE.name(), data -> {
                return CarDdsAdapter.delete(data);
            });
            put(DdsOperation.BATCH_DELETE.name(), data -> {
                return CarDdsAdapter.batchDelete(data);
            });
            put(DdsOperation.BATCH_DELETE.name(), data -> {
                return CarDdsAdapter.batchDelete(data);
            });
            put(DdsOperation.CLOSE.name(), data -> {
                return CarDdsAdapter.close(data);
            });
            put(DdsOperation.DELETE_DB.name(), data -> {
                return CarDdsAdapter.deleteDb(data);
            });
            put(DdsOperation.SYNC.name(), data -> {
                return CarDdsAdapter.sync(data);
            });
        }
    };

    /**
     * Set only after a KvManager has been created, so a failed initDds leaves it false and a later
     * call tries again.
     */
    private static volatile boolean isInitialized = false;

    /**
     * Shared by open, close and deleteDb; it stays null until initDds succeeds, so those
     * operations depend on initDds having run first.
     */
    private static volatile KvManager sKvManager = null;

    /**
     * Mirrors the keys of kvStoreMap for getDdsStoreIds; open, close and deleteDb update both
     * collections together.
     */
    private static CopyOnWriteArrayList<String> storeIdList = new CopyOnWriteArrayList<>();

    /**
     * Open stores by store ID; a missing entry is what every data operation reports as
     * DDS_NOT_OPEN.
     */
    private static ConcurrentHashMap<String, SingleKvStore> kvStoreMap = new ConcurrentHashMap<>();

    private CarDdsAdapter() {
    }

    /**
     * Deletes every key of the request's value map in one batch call; the map's values are
     * ignored.
     */
    private static CommonResponseData batchDelete(DdsData ddsData) {
        Logger.info(TAG, "batchDelete called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        List<String> keys = new ArrayList<>(value.keySet());
        try {
            kvStore.deleteBatch(keys);
            Logger.info(TAG, "batchDelete succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "batchDelete failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Writes every key/value pair of the request in one putBatch call, storing each value as a
     * STRING-typed entry built from the UTF-8 bytes of its toString(), so {"a":"x"} becomes entry
     * a with the bytes of "x".
     */
    private static CommonResponseData batchPut(DdsData ddsData) throws IdsException {
        Logger.info(TAG, "batchPut called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        List<Entry> entries = value.entrySet().stream()
            .map(entry -> new Entry(entry.getKey(),
                new Value(ValueType.STRING.getType(), entry.getValue().toString().getBytes(StandardCharsets.UTF_8))))
            .collect(Collectors.toList());
        try {
            kvStore.putBatch(entries);
            Logger.info(TAG, "batchPut succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "batchPut failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * 各个类型接口的调用入口
     *
     * @param op 接口调用标识，对应OPERATION_HANDLER_MAP的key
     * @param data 对应json序列化后的DdsData
     * @param callBack 回查数据通道
     * @return 序列化后的Common结构
     */
    public static String callDds(String op, String data, IDdsCallBack callBack) {
        // The whole request body is parsed before the operation is checked, so an unknown op still
        // goes through parsing and then gets PARAM_INVALID.
        DdsData ddsData = GsonUtil.parseStrToObject(data, DdsData.class);

        CommonResponseData responseData;
        if (OPERATION_HANDLER_MAP.containsKey(op)) {
            responseData = OPERATION_HANDLER_MAP.get(op).apply(ddsData);
        } else if (DdsOperation.SUBSCRIBE.name().equals(op)) {
            responseData = subscribe(ddsData, callBack);
        } else {
            responseData = new IdsCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }

        // Every branch yields a response object, so the caller always receives a JSON string,
        // including for store errors and unknown operations.
        return GsonUtil.parseObjectToStr(responseData);
    }

    /**
     * Closes an open store through the shared manager.
     */
    private static CommonResponseData close(DdsData ddsData) {
        Logger.info(TAG, "close called");
        String storeId = ddsData.getStoreId();
        if (!kvStoreMap.containsKey(storeId)) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        // The map and list entries are removed only after closeKvStore returns; if it throws, the
        // store stays registered and can be used or closed again.
        try {
            sKvManager.closeKvStore(kvStore);
            kvStoreMap.remove(storeId);
            storeIdList.remove(storeId);
            Logger.info(TAG, "close succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "close failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Turns store entries into callback entries, reading each value through getString so the
     * callback receives text rather than raw bytes.
     */
    private static List<DdsChangedData.Entry> convertEntry(List<Entry> entries) {
        return entries.stream().map(entry -> {
            DdsChangedData.Entry entryData = new DdsChangedData.Entry();
            entryData.setKey(entry.getKey());
            entryData.setValue(entry.getValue().getString());
            return entryData;
        }).collect(Collectors.toList());
    }

    /**
     * Deletes a single key, namely the first one the value map's iteration yields; any further
     * keys are ignored.
     */
    private static CommonResponseData delete(DdsData ddsData) {
        Logger.info(TAG, "delete called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        // With an empty value map, the empty string is passed to the store as the key.
        String key = value.keySet().stream().findFirst().orElse("");
        try {
            kvStore.delete(key);
            Logger.info(TAG, "delete succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "delete failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Unlike close, this does not require the store to be open: deleteKvStore is called with the
     * ID in any case, and the local registrations are removed only if that call succeeds.
     */
    private static CommonResponseData deleteDb(DdsData ddsData) {
        Logger.info(TAG, "deleteDb called");
        String storeId = ddsData.getStoreId();
        try {
            sKvManager.deleteKvStore(storeId);
            kvStoreMap.remove(storeId);
            storeIdList.remove(storeId);
            Logger.info(TAG, "deleteDb succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "deleteDb failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Reads one key as a string and returns it as a one-element list holding the map {key: value}.
     */
    private static CommonResponseData get(DdsData ddsData) throws IdsException {
        Logger.info(TAG, "get called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        // Same key choice as delete: the first key the value map yields, or the empty string when
        // there is none.
        String key = value.keySet().stream().findFirst().orElse("");
        String dataStr;
        try {
            dataStr = kvStore.getString(key);
            Logger.info(TAG, "get succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "get failed:" + e.toString());
            return handleKvStoreException(e);
        }
        Map<String, Object> queryResult = new HashMap<>();
        queryResult.put(key, dataStr);
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED, Collections.singletonList(queryResult));
    }

    /**
     * 获取当前通过open打开的本地Store
     * @return 当前通过open打开的本地Store的ID集合
     */
    public static List<String> getDdsStoreIds() {
        // Returns the live CopyOnWriteArrayList, so callers see later opens and closes as they
        // happen.
        return storeIdList;
    }

    /**
     * Passes the request's first key to getEntries and flattens every returned entry into one map
     * of key to string value, wrapped in a one-element list.
     */
    private static CommonResponseData getEntries(DdsData ddsData) {
        Logger.info(TAG, "getEntries called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        String key = value.keySet().stream().findFirst().orElse("");

        List<Entry> entries;
        try {
            entries = kvStore.getEntries(key);
            Logger.info(TAG, "getEntries succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "getEntries failed:" + e.toString());
            return handleKvStoreException(e);
        }
        Map<String, Object> queryResult = new HashMap<>();
        // A null result from the store produces an empty map rather than an error.
        if (entries != null) {
            entries.forEach(entry -> queryResult.put(entry.getKey(), entry.getValue().getString()));
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED, Collections.singletonList(queryResult));
    }

    /**
     * Converts a store exception into a status response carrying the store's own error code and
     * message. When the exception has no code, it falls back to UNKNOWN_ERROR, so the response
     * always has a status.
     */
    private static CommonResponseData handleKvStoreException(KvStoreException e) {
        if (e.getKvStoreErrorCode() == null) {
            Logger.error(TAG, "KvStore exception error code is null");
            return new CommonResponseData(
                new IdsStatusCode(KvStoreErrorCode.UNKNOWN_ERROR.getErrorCode(),
                    KvStoreErrorCode.UNKNOWN_ERROR.getErrorMsg()));
        }
        return new CommonResponseData(
            new IdsStatusCode(e.getKvStoreErrorCode().getErrorCode(), e.getKvStoreErrorCode().getErrorMsg()));
    }

    /**
     * Creates the shared KvManager once from the given context with a default UserInfo. Repeated
     * calls after a success return at once.
     */
    public static void initDds(Context context) {
        if (isInitialized) {
            return;
        }
        try {
            UserInfo userInfo = new UserInfo();
            KvManagerConfig config = new KvManagerConfig(context);
            config.setUserInfo(userInfo);
            sKvManager = KvManagerFactory.getInstance().getKvManager(config);
            isInitialized = true;
        } catch (KvStoreException e) {
            Logger.error(TAG, "CreateKvManager failed: " + e.toString());
        }
    }

    /**
     * True once a KvManager has been created, which is what the operations that use sKvManager
     * need.
     */
    public static boolean isDdsKvManagerExist() {
        return sKvManager != null;
    }

    /**
     * Opens or reuses the store named by storeId. If it is already registered, SUCCEED is returned
     * without applying the options in this request.
     */
    private static CommonResponseData open(DdsData ddsData) throws IdsException {
        Logger.info(TAG, "open called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        if (kvStoreMap.containsKey(storeId)) {
            Logger.info(TAG, "get kv store from pool");
            return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
        }
        // A flag is enabled only when its value is exactly the string "true"; a missing key or any
        // other value leaves it false.
        boolean encrypt = Boolean.TRUE.toString().equals(value.get("encrypt"));
        boolean backup = Boolean.TRUE.toString().equals(value.get("backup"));
        boolean autoSync = Boolean.TRUE.toString().equals(value.get("autoSync"));
        KvStoreType kvStoreType = KvStoreType.SINGLE_VERSION;

        Options options = new Options();
        options.setEncrypt(encrypt);
        options.setBackup(backup);
        options.setAutoSync(autoSync);
        options.setKvStoreType(kvStoreType);
        // Stores opened here are always single-version and persistent, whatever the request
        // contains.
        options.setPersistent(true);
        try {
            // The cast relies on SINGLE_VERSION producing a SingleKvStore. Registration in both
            // collections happens only after getKvStore succeeds.
            SingleKvStore kvStore = (SingleKvStore) sKvManager.getKvStore(options, storeId);
            kvStoreMap.put(storeId, kvStore);
            storeIdList.add(storeId);
            Logger.info(TAG, "open succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "open failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Stores one string value under the first key of the request's value map.
     */
    private static CommonResponseData put(DdsData ddsData) {
        Logger.info(TAG, "put called");
        Map<String, Object> value = ddsData.getValue();
        String storeId = ddsData.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        String key = value.keySet().stream().findFirst().orElse("");
        // A null value for that key is rejected with PARAM_INVALID before anything is written.
        if (value.get(key) == null) {
            return new IdsCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        try {
            kvStore.putString(key, value.get(key).toString());
            Logger.info(TAG, "put succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "put failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Splits the request's keys into local and remote sync labels, then applies them to the open
     * store. The map's values are ignored.
     */
    private static CommonResponseData setSyncRange(DdsData ddsData) {
        Logger.info(TAG, "setSyncRange called");
        Map<String, Object> value = ddsData.getValue();
        List<String> localLabels = new ArrayList<>();
        List<String> remoteSupportLabels = new ArrayList<>();
        // keys carry the label after the "localRange" / "remoteRange" prefix
        value.keySet().forEach(key -> {
            if (key.startsWith("localRange")) {
                // The offsets are the lengths of the prefixes, so "localRangeA" adds label "A" and
                // "remoteRangeB" adds label "B". Keys with neither prefix are skipped.
                localLabels.add(key.substring(10));
            } else if (key.startsWith("remoteRange")) {
                remoteSupportLabels.add(key.substring(11));
            }
        });
        // Labels are parsed before the store lookup, but nothing is applied unless the store is
        // open.
        String storeId = ddsData.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        try {
            kvStore.setSyncRange(localLabels, remoteSupportLabels);
            Logger.info(TAG, "setSyncRange succeed");
        } catch (KvStoreException e) {
            Logger.error(TAG, "setSyncRange failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Registers a change observer on an open store that reports to the given callback. Each call
     * adds another observer.
     */
    private static CommonResponseData subscribe(DdsData ddsData, IDdsCallBack callBack) {
        Logger.info(TAG, "subscribe called");
        String storeId = ddsData.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        try {
            subscribeImpl(kvStore, callBack);
        } catch (KvStoreException e) {
            Logger.error(TAG, "subscribe failed:" + e.toString());

            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Subscribes to all change types. Each notification is converted into a DdsChangedData with
     * inserted, updated and deleted lists and sent to the callback as JSON.
     */
    private static void subscribeImpl(SingleKvStore kvStore, IDdsCallBack callBack) throws KvStoreException {
        kvStore.subscribe(SubscribeType.SUBSCRIBE_TYPE_ALL, new KvStoreObserver() {
            @Override
            public void onChange(ChangeNotification notification) {
                Logger.info(TAG, "dds data on change");
                if (notification == null) {
                    Logger.info(TAG, "subscribe dds data changeNotification is null");
                    return;
                }

                List<Entry> inserts = notification.getInserted();
                List<Entry> updates = notification.getUpdated();
                List<Entry> deletes = notification.getDeleted();

                DdsChangedData ddsChangedData = new DdsChangedData();
                ddsChangedData.setInsertedData(convertEntry(inserts));
                ddsChangedData.setUpdatedData(convertEntry(updates));
                ddsChangedData.setDeletedData(convertEntry(deletes));
                // A RemoteException from the callback is only logged, so a callback that fails
                // does not stop later notifications from being delivered.
                try {
                    callBack.onResult(GsonUtil.parseObjectToStr(ddsChangedData));
                } catch (RemoteException e) {
                    Logger.error(TAG, "call back remote exception");
                }
            }
        });
    }

    /**
     * Syncs the open store with the devices listed under "networkId" in PUSH_PULL mode.
     */
    private static CommonResponseData sync(DdsData ddsData) {
        Logger.info(TAG, "sync called");
        Map<String, Object> value = ddsData.getValue();
        Object networkIds = value.get("networkId");
        // The parameter check comes before the store lookup, so a missing or non-list networkId
        // gives PARAM_INVALID even when the store is not open.
        if (!(networkIds instanceof List)) {
            return new IdsCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        String storeId = ddsData.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        if (kvStore == null) {
            return new IdsCommonResponseData(DdsErrorCode.DDS_NOT_OPEN);
        }
        try {
            // The list's elements are not checked and are passed on as strings to sync.
            kvStore.sync((List<String>) networkIds, SyncMode.PUSH_PULL);
        } catch (KvStoreException e) {
            Logger.error(TAG, "sync failed:" + e.toString());
            return handleKvStoreException(e);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }
}
