/*
 * Routes key-value store requests (open, put, get, delete, batch put and delete, sync range, sync,
 * subscribe, close, delete database) either to a local KvManager or, when multi-user mode is
 * enabled, to a bound car service through ICarAdapter. Every public method follows the same path:
 * initIfNeeded, then checkParams, then either getCarServiceResponse with the operation's enum name
 * or a getDefault...Response helper that works on kvStoreMap. In default mode a store must be
 * opened before any other operation on its id, and close and deleteDb remove it again. In
 * multi-user mode initCarMultiUser binds the service and waits on a latch. A forwarded call
 * unbinds and clears isInitialized, so the next call binds again. KvStore failures become
 * IdsException through handleKvStoreException.
 */
package com.huawei.ids.core.data.dao.dds;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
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
import com.huawei.ids.adapter.ICarAdapter;
import com.huawei.ids.adapter.IDdsCallBack;
import com.huawei.ids.core.data.dao.dds.bean.DdsData;
import com.huawei.ids.core.data.dao.dds.bean.DdsOperation;
import com.huawei.ids.core.data.utils.CallCarServiceUtil;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.ids.core.local.common.AndroidRemoteObj;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.dds.DdsChangedData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import galnorix.galnorix.galnorix.hiaia.galnorix.galnorix.SingleKvStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * 分布式存储管理器
 */
public class DdsManager implements IDdsManager {
    /**
     * 绑定车机服务的超时时间，单位秒
     */
    private static final long BIND_SERVICE_TIME_OUT = 2;
    /**
     * Option strings compared with equals: getDefaultOpenResponse treats any other value for
     * encrypt, backup or autoSync as false, while open rejects an autoSync that is neither of
     * these two.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private static final String TAG = "DdsManager";

    /**
     * Maps store id to open store handle and is used only in default mode. getDefaultOpenResponse
     * fills it and close and deleteDb empty it, so every other default-mode operation depends on
     * an earlier open of the same id.
     */
    private final ConcurrentHashMap<String, SingleKvStore> kvStoreMap = new ConcurrentHashMap<>();

    /**
     * Set by both init paths and cleared by getCarServiceResponse after unbinding. Volatile so the
     * unlocked check at the top of initIfNeeded sees writes made under LOCK.
     */
    private volatile boolean isInitialized = false;

    /**
     * Static, so one manager is shared by all instances. Only initForDefault assigns it, and the
     * default helpers use it directly for open, close and deleteDb.
     */
    private static volatile KvManager sKvManager;

    private static final Object LOCK = new Object();

    /**
     * Recomputed by initIfNeeded whenever isInitialized is false. It decides in every public
     * method whether the request is forwarded or handled locally.
     */
    private boolean isCarMultiUser = false;

    /**
     * True from onServiceConnected until onServiceDisconnected. getCarServiceResponse unbinds only
     * while it is true.
     */
    private volatile boolean isConnected = false;

    /**
     * A new latch is created by initCarMultiUser before each bind and is released by
     * onServiceConnected.
     */
    private CountDownLatch countDownLatch;
    /**
     * Binder proxy to the car service; null until connected and reset to null on disconnect.
     */
    private ICarAdapter carAdapter;

    /**
     * Receives the outcome of the bind started in initCarMultiUser; the two callbacks keep
     * isConnected, carAdapter and countDownLatch consistent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            // The flag and adapter are set before the countdown, so the thread woken in
            // initCarMultiUser finds a non-null adapter.
            isConnected = true;
            carAdapter = ICarAdapter.Stub.asInterface(service);
            // Null when no initCarMultiUser wait is pending, for instance after
            // onServiceDisconnected cleared it.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            isConnected = false;
            carAdapter = null;
            countDownLatch = null;
        }
    };

    /**
     * 判断kv管理器是否被创建
     *
     * @return true-已创建,false-未创建
     */
    private boolean checkKvManager() {
        // Locked on the class because sKvManager is static and shared by all instances.
        synchronized (DdsManager.class) {
            try {
                // In multi-user mode the service's own answer is tried first. A RemoteException is
                // only logged, and the check falls through to the local manager.
                if (carAdapter != null && carAdapter.isDdsKvManagerExist()) {
                    return true;
                }
            } catch (RemoteException remoteException) {
                Logger.error(TAG, "isDdsKvManagerExist remote exception");
            }
            // initIfNeeded assigns sKvManager only on the default path. So in multi-user mode,
            // once the adapter check fails, the result is true only if sKvManager was already set
            // earlier.
            if (sKvManager == null) {
                initIfNeeded();
            }
            return sKvManager != null;
        }
    }

    /**
     * 校验操作对应的数据
     *
     * @param data 入参data
     */
    private void checkOperation(DdsData data, DdsOperation ddsOperation) {
        // OPEN skips both the size check and the open-store check, since opening is what registers
        // the store. The single-key operations need exactly one map entry, so a GET with keys {a,
        // b} throws PARAM_INVALID. BATCH_PUT, BATCH_DELETE and SET_SYNC_RANGE reach default and
        // accept any size.
        switch (ddsOperation) {
            case OPEN:
                return;
            case PUT:
            case GET:
            case DELETE:
            case SYNC:
            case GET_ENTRIES:
            case SUBSCRIBE:
                if (data.getValue().size() != 1) {
                    Logger.error(TAG, "dds data size mismatch");
                    throw new IdsException(IdsStatusCode.PARAM_INVALID, "dds data size mismatch");
                }
                break;
            default:
                break;
        }
        List<String> ddsStoreIds = new ArrayList<>();
        // In multi-user mode the set of open stores is held by the car service. A RemoteException
        // leaves the list empty, so the check below then reports DDS_NOT_OPEN.
        if (isCarMultiUser) {
            try {
                ddsStoreIds = carAdapter.getDdsStoreIds();
            } catch (RemoteException remoteException) {
                Logger.error(TAG, "getDdsStoreIds remote exception");
            }
            if (!ddsStoreIds.contains(data.getStoreId())) {
                Logger.error(TAG, "the kvStore not open:%s", data.getStoreId());
                throw new IdsException(DdsErrorCode.DDS_NOT_OPEN, "the kvStore not open:%s",
                    data.getStoreId());
            }
        } else {
            // Default mode checks only this instance's kvStoreMap, which getDefaultOpenResponse
            // fills.
            if (!kvStoreMap.containsKey(data.getStoreId())) {
                Logger.error(TAG, "the kvStore not open:%s", data.getStoreId());
                throw new IdsException(DdsErrorCode.DDS_NOT_OPEN, "the kvStore not open:%s",
                    data.getStoreId());
            }
        }
    }

    /**
     * 检查参数是否合法
     *
     * @param data 入参data
     */
    private void checkParams(DdsData data, DdsOperation ddsOperation) {
        // Manager availability is checked before the null check on data, so a failed init is
        // reported even for null input.
        if (!checkKvManager()) {
            Logger.error(TAG, "dds init failed");
            throw new IdsException(DdsErrorCode.DDS_INIT_FAILED, "dds init failed");
        }

        if (data == null) {
            Logger.error(TAG, "dds data is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "dds data is null");
        }
        // CLOSE and DELETE_DB need only a non-blank store id. They bypass isValid and
        // checkOperation, so no value map is needed and no open-store check is made here.
        if (DdsOperation.CLOSE.equals(ddsOperation) || DdsOperation.DELETE_DB.equals(ddsOperation)) {
            if (StringUtils.isBlank(data.getStoreId())) {
                Logger.error(TAG, "the store id is empty");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "the store id is empty");
            }
        } else {
            if (!data.isValid()) {
                Logger.error(TAG, "dds data invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "dds data invalid");
            }
            checkOperation(data, ddsOperation);
        }
    }

    /**
     * Converts library change entries to SDK entries and reads each value as a string. The list
     * order is kept.
     */
    private List<DdsChangedData.Entry> convertEntry(List<Entry> entryList) {
        return entryList.stream().map(entry -> {
            DdsChangedData.Entry newEntry = new DdsChangedData.Entry();
            newEntry.setKey(entry.getKey());
            newEntry.setValue(entry.getValue().getString());
            return newEntry;
        }).collect(Collectors.toList());
    }

    /**
     * Sends the request as JSON under the operation's enum name, for example "PUT". callBack is
     * non-null only for subscribe. A RemoteException is rethrown as PARAM_INVALID.
     */
    private CommonResponseData getCarServiceResponse(String operationName, DdsData data,
        IDdsCallBack callBack) {
        String resp;
        try {
            resp = carAdapter.callDds(operationName, GsonUtil.parseObjectToStr(data), callBack);
        } catch (RemoteException remoteException) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "call car service failed");
        }
        // After the remote call the service is unbound and isInitialized cleared, so the next
        // public call runs initCarMultiUser and binds again.
        if (isConnected) {
            Container.getCurrent().getComponent(MultiUserUtil.class).unbindService(serviceConnection);
            isInitialized = false;
        }
        CommonResponseData commonResponseData = GsonUtil.parseStrToObject(resp,
            CommonResponseData.class);
        // A non-success status in the returned JSON is rethrown as IdsException carrying that same
        // status.
        if (commonResponseData.getStatusCode().getCode() != IdsStatusCode.SUCCEED.getCode()) {
            throw new IdsException(commonResponseData.getStatusCode());
        }
        return commonResponseData;
    }

    private IdsCommonResponseData getDefaultBatchDeleteResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        // Only the map's keys are used; their values are ignored for a batch delete.
        List<String> keyList = new ArrayList<>(map.keySet());
        try {
            kvStore.deleteBatch(keyList);
            Logger.info(TAG, "batchDelete succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "batchDelete failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultBatchPutResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        // Each value is converted with toString and stored as UTF-8 bytes tagged STRING. For
        // example, Integer 5 is stored as the bytes of "5".
        List<Entry> entries = map.entrySet().stream()
            .map(
                item -> new Entry(item.getKey(),
                    new Value(ValueType.STRING.getType(),
                        item.getValue().toString().getBytes(StandardCharsets.UTF_8))))
            .collect(Collectors.toList());
        try {
            kvStore.putBatch(entries);
            Logger.info(TAG, "batchPut succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "batchPut failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        // handleKvStoreException always throws, so this line is reached only when the store call
        // succeeded. The other default helpers end the same way.
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultCloseResponse(DdsData data) {
        String storeId = data.getStoreId();
        // Checked here because checkParams skips the open-store check for CLOSE.
        if (!kvStoreMap.containsKey(storeId)) {
            throw new IdsException(DdsErrorCode.DDS_NOT_OPEN, "kv store not open");
        }
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        try {
            sKvManager.closeKvStore(kvStore);
            // Removed only after closeKvStore returns, so a failed close leaves the handle cached.
            kvStoreMap.remove(storeId);
            Logger.info(TAG, "close succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "close failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultDeleteDbResponse(DdsData data) {
        String storeId = data.getStoreId();
        try {
            // Deletes by id without looking in kvStoreMap. The cached handle, if any, is dropped
            // only after the delete succeeds.
            sKvManager.deleteKvStore(storeId);
            kvStoreMap.remove(storeId);
            Logger.info(TAG, "deleteDb succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "deleteDb failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultDeleteResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        // checkOperation guarantees exactly one entry for DELETE, so this yields that single key.
        String key = map.keySet().stream().findFirst().orElse("");
        try {
            kvStore.delete(key);
            Logger.info(TAG, "delete succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "delete failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultGetEntriesResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        String key = map.keySet().stream().findFirst().orElse("");
        List<Entry> entries = null;
        try {
            // Result is returned as one map from each entry's key to its string value, wrapped in
            // a single-element list.
            entries = kvStore.getEntries(key);
            Logger.info(TAG, "getEntries succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "getEntries failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        Map<String, Object> respEntity = new HashMap<>();
        if (entries != null) {
            entries.forEach(entry -> respEntity.put(entry.getKey(), entry.getValue().getString()));
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED, Collections.singletonList(respEntity));
    }

    private IdsCommonResponseData getDefaultGetResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        String key = map.keySet().stream().findFirst().orElse("");
        String getResult = "";
        try {
            // The response maps the requested key to the string read. For example, a request for
            // key "k" returns [{k: value}].
            getResult = kvStore.getString(key);
            Logger.info(TAG, "get succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "get failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        Map<String, Object> respEntity = new HashMap<>();
        respEntity.put(key, getResult);
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED, Collections.singletonList(respEntity));
    }

    private IdsCommonResponseData getDefaultOpenResponse(Map<String, Object> map, String storeId) {
        // Reopening an id already in the pool returns success without applying the newly requested
        // options.
        if (kvStoreMap.containsKey(storeId)) {
            Logger.info(TAG, "get kv store from pool");
            return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
        }
        // Only the exact string "true" enables an option. A Boolean true or "TRUE" leaves it off.
        boolean encrypt = TRUE.equals(map.get("encrypt"));
        boolean backup = TRUE.equals(map.get("backup"));
        boolean autoSync = TRUE.equals(map.get("autoSync"));
        KvStoreType kvStoreType = KvStoreType.SINGLE_VERSION;
        Options options = new Options();
        options.setEncrypt(encrypt);
        options.setBackup(backup);
        options.setAutoSync(autoSync);
        options.setKvStoreType(kvStoreType);
        // Persistence and the single-version type are set unconditionally, whatever the request
        // holds.
        options.setPersistent(true);
        try {
            // The handle is cast to SingleKvStore and cached, so later operations on this id find
            // it in kvStoreMap.
            SingleKvStore kvStore = (SingleKvStore) sKvManager.getKvStore(options, storeId);
            kvStoreMap.put(storeId, kvStore);
            Logger.info(TAG, "open succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "open failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultPutResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        KvStore kvStore = kvStoreMap.get(storeId);
        String key = map.keySet().stream().findFirst().orElse("");

        try {
            // Stores the single key's value as its toString form.
            kvStore.putString(key, map.get(key).toString());
            Logger.info(TAG, "put succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "put failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultSetSyncRangeResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        List<String> localRange = new ArrayList<>();
        List<String> remoteRange = new ArrayList<>();
        // 去掉"localRange"/"remoteRange"前缀，剩余部分为同步范围
        map.keySet().forEach(key -> {
            // "localRange" is 10 characters long and "remoteRange" 11, so the key "localRangedev1"
            // adds "dev1" to localRange and "remoteRangedev2" adds "dev2" to remoteRange. Keys
            // with neither prefix are ignored.
            if (key.startsWith("localRange")) {
                localRange.add(key.substring(10));
            } else if (key.startsWith("remoteRange")) {
                remoteRange.add(key.substring(11));
            }
        });
        String storeId = data.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        try {
            // Either list may be empty when no key carries the matching prefix.
            kvStore.setSyncRange(localRange, remoteRange);
            Logger.info(TAG, "setSyncRange succeed");
        } catch (KvStoreException exception) {
            Logger.error(TAG, "setSyncRange failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultSubscribeResponse(DdsData data, CoreCallback callback) {
        String storeId = data.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        try {
            subscribeImpl(kvStore, callback);
        } catch (KvStoreException exception) {
            Logger.error(TAG, "subscribe failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    private IdsCommonResponseData getDefaultSyncResponse(DdsData data) {
        Map<String, Object> map = data.getValue();
        Object value = map.get("networkId");
        // networkId must hold a List; otherwise a PARAM_INVALID response is returned rather than
        // thrown. The cast below assumes its elements are strings.
        if (!(value instanceof List)) {
            return new IdsCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        String storeId = data.getStoreId();
        SingleKvStore kvStore = kvStoreMap.get(storeId);
        try {
            // Syncs with the listed peers in PUSH_PULL mode.
            kvStore.sync((List<String>) value, SyncMode.PUSH_PULL);
        } catch (KvStoreException exception) {
            Logger.error(TAG, "sync failed:" + exception.toString());
            handleKvStoreException(exception);
        }
        return new IdsCommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Always throws. A KvStoreException without an error code is reported as UNKNOWN_ERROR;
     * otherwise the store's code and message become the IdsStatusCode.
     */
    private void handleKvStoreException(KvStoreException exception) {
        if (exception.getKvStoreErrorCode() == null) {
            Logger.error(TAG, "KvStore exception error code is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.UNKNOWN_ERROR;
            throw new IdsException(
                new IdsStatusCode(kvStoreErrorCode.getErrorCode(), kvStoreErrorCode.getErrorMsg()),
                "dds exception");
        }
        throw new IdsException(
            new IdsStatusCode(exception.getKvStoreErrorCode().getErrorCode(),
                exception.getKvStoreErrorCode().getErrorMsg()),
            "dds exception");
    }

    private void initCarMultiUser() {
        // Created before the bind request so onServiceConnected counts down this latch and not an
        // older one.
        countDownLatch = new CountDownLatch(1);
        // 由调用方uid计算用户id
        int userId = Binder.getCallingUid() / 100000;
        CallCarServiceUtil.callCarService("com.huawei.ids.car.intent.initDds", serviceConnection, userId);
        boolean timeOut = false;
        try {
            // await returns false on timeout. An interrupt leaves timeOut false, and the
            // carAdapter check below then decides the outcome.
            timeOut = !countDownLatch.await(BIND_SERVICE_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException");
        }
        if (timeOut) {
            Logger.error(TAG, "bind service timed out");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service timed out");
        }
        if (carAdapter == null) {
            Logger.error(TAG, "car adapter is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID,
                "bind car service get car adapter failed");
        }
        // Set only after an adapter was obtained, so any failed bind leaves the next call to
        // retry.
        isInitialized = true;
    }

    /**
     * A failed manager creation is only logged. isInitialized stays false, so the next call tries
     * again and checkKvManager reports DDS_INIT_FAILED meanwhile.
     */
    private void initForDefault() {
        try {
            UserInfo userInfo = new UserInfo();
            KvManagerConfig kvManagerConfig = new KvManagerConfig(EnvironmentUtil.getAppContext());
            kvManagerConfig.setUserInfo(userInfo);
            sKvManager = KvManagerFactory.getInstance().getKvManager(kvManagerConfig);
            isInitialized = true;
        } catch (KvStoreException kvException) {
            Logger.error(TAG, "CreateKvManager failed: " + kvException.toString());
        }
    }

    private void initIfNeeded() {
        if (isInitialized) {
            return;
        }
        // Read on every call that finds isInitialized false, so the mode can differ between
        // successive initializations.
        isCarMultiUser = Container.getCurrent().getComponent(MultiUserUtil.class).isMultiUserEnable();
        if (isCarMultiUser) {
            synchronized (LOCK) {
                // Rechecked under LOCK so that concurrent callers start only one bind and latch
                // wait.
                if (!isInitialized) {
                    initCarMultiUser();
                }
            }
        } else {
            synchronized (LOCK) {
                initForDefault();
            }
        }
    }

    private void subscribeImpl(SingleKvStore kvStore, CoreCallback callback)
        throws KvStoreException {
        // Registers for all change types. Each notification is turned into a DdsChangedData
        // holding the inserted, updated and deleted entries, serialized to JSON and passed to
        // callback. A null notification is skipped.
        kvStore.subscribe(SubscribeType.SUBSCRIBE_TYPE_ALL, new KvStoreObserver() {
            @Override
            public void onChange(ChangeNotification changeNotification) {
                Logger.info(TAG, "dds data on change");
                if (changeNotification == null) {
                    Logger.info(TAG, "subscribe dds data changeNotification is null");
                    return;
                }
                List<Entry> insertEntries = changeNotification.getInserted();
                List<Entry> updateEntries = changeNotification.getUpdated();
                List<Entry> deleteEntries = changeNotification.getDeleted();
                DdsChangedData changedData = new DdsChangedData();
                changedData.setInsertedData(convertEntry(insertEntries));
                changedData.setUpdatedData(convertEntry(updateEntries));
                changedData.setDeletedData(convertEntry(deleteEntries));
                callback.onResult(GsonUtil.parseObjectToStr(changedData));
            }
        });
    }

    @Override
    public CommonResponseData batchDelete(DdsData data) {
        Logger.info(TAG, "batchDelete called");
        // initIfNeeded runs before checkParams, so isCarMultiUser is settled before the branch
        // below.
        initIfNeeded();
        checkParams(data, DdsOperation.BATCH_DELETE);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.BATCH_DELETE.name(), data, null);
        }
        return getDefaultBatchDeleteResponse(data);
    }

    @Override
    public CommonResponseData batchPut(DdsData data) throws IdsException {
        Logger.info(TAG, "batchPut called");
        initIfNeeded();
        // Any number of entries is allowed, because checkOperation does not size-check BATCH_PUT.
        checkParams(data, DdsOperation.BATCH_PUT);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.BATCH_PUT.name(), data, null);
        }
        return getDefaultBatchPutResponse(data);
    }

    @Override
    public CommonResponseData close(DdsData data) {
        Logger.info(TAG, "close called");
        initIfNeeded();
        // CLOSE is checked only for a non-blank store id. The open-store check happens in the
        // chosen handler, either the car service or getDefaultCloseResponse.
        checkParams(data, DdsOperation.CLOSE);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.CLOSE.name(), data, null);
        }
        return getDefaultCloseResponse(data);
    }

    @Override
    public CommonResponseData delete(DdsData data) {
        Logger.info(TAG, "delete called");
        initIfNeeded();
        // Validated as a single-key operation on an open store before dispatch.
        checkParams(data, DdsOperation.DELETE);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.DELETE.name(), data, null);
        }
        return getDefaultDeleteResponse(data);
    }

    @Override
    public CommonResponseData deleteDb(DdsData data) {
        Logger.info(TAG, "deleteDb called");
        initIfNeeded();
        // In default mode the store does not have to be open to be deleted.
        checkParams(data, DdsOperation.DELETE_DB);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.DELETE_DB.name(), data, null);
        }
        return getDefaultDeleteDbResponse(data);
    }

    @Override
    public CommonResponseData get(DdsData data) throws IdsException {
        Logger.info(TAG, "get called");
        initIfNeeded();
        // In multi-user mode the result comes back from the car service's JSON response.
        checkParams(data, DdsOperation.GET);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.GET.name(), data, null);
        }
        return getDefaultGetResponse(data);
    }

    @Override
    public CommonResponseData getEntries(DdsData data) {
        Logger.info(TAG, "getEntries called");
        initIfNeeded();
        // Requires exactly one key, which is the key passed to getEntries.
        checkParams(data, DdsOperation.GET_ENTRIES);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.GET_ENTRIES.name(), data, null);
        }
        return getDefaultGetEntriesResponse(data);
    }

    @Override
    public CommonResponseData open(DdsData data) throws IdsException {
        Logger.info(TAG, "open called");
        // Unlike the other operations, open also validates its options after checkParams.
        initIfNeeded();
        checkParams(data, DdsOperation.OPEN);
        Map<String, Object> map = data.getValue();
        String storeId = data.getStoreId();
        Object autoSync = map.get("autoSync");
        // && binds tighter than ||, so the request fails when autoSync is neither "true" nor
        // "false", or when kvStoreType is not "SINGLE_VERSION". For example, autoSync "yes" is
        // rejected even with a valid type.
        if (!TRUE.equals(autoSync) && !FALSE.equals(autoSync)
            || !"SINGLE_VERSION".equals(map.get("kvStoreType"))) {
            Logger.error(TAG, "option invalid:" + map.toString() + ",storeId:" + storeId);
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "open param invalid");
        }
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.OPEN.name(), data, null);
        }
        return getDefaultOpenResponse(map, storeId);
    }

    @Override
    public CommonResponseData put(DdsData data) throws IdsException {
        Logger.info(TAG, "put called");
        initIfNeeded();
        // Exactly one key and an open store are required before dispatch.
        checkParams(data, DdsOperation.PUT);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.PUT.name(), data, null);
        }
        return getDefaultPutResponse(data);
    }

    @Override
    public CommonResponseData setSyncRange(DdsData data) throws IdsException {
        Logger.info(TAG, "setSyncRange called");
        initIfNeeded();
        // Keys carry the range prefixes parsed by getDefaultSetSyncRangeResponse, and any number
        // of them is accepted.
        checkParams(data, DdsOperation.SET_SYNC_RANGE);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.SET_SYNC_RANGE.name(), data, null);
        }
        return getDefaultSetSyncRangeResponse(data);
    }

    @Override
    public CommonResponseData subscribe(DdsData data) {
        Logger.info(TAG, "subscribe called");
        initIfNeeded();
        checkParams(data, DdsOperation.SUBSCRIBE);
        // The single entry must be an AndroidRemoteObj whose binder is a CoreCallback instance.
        // Otherwise a PARAM_INVALID response is returned rather than thrown.
        Object value = data.getValue().get("idscorecallback");
        if (!(value instanceof AndroidRemoteObj)) {
            return new CommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        IBinder ibinder = ((AndroidRemoteObj) value).getIBinder();
        if (!(ibinder instanceof CoreCallback)) {
            return new CommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        CoreCallback callback = (CoreCallback) ibinder;
        if (isCarMultiUser) {
            // Wraps the callback in an IDdsCallBack stub so change notifications from the car
            // service are relayed to it unchanged.
            return getCarServiceResponse(DdsOperation.SUBSCRIBE.name(), data, new IDdsCallBack.Stub() {
                @Override
                public void onResult(String param) throws RemoteException {
                    callback.onResult(param);
                }
            });
        }
        // In default mode the observer is registered directly on the cached store.
        return getDefaultSubscribeResponse(data, callback);
    }

    @Override
    public CommonResponseData sync(DdsData data) {
        Logger.info(TAG, "sync called");
        initIfNeeded();
        // Requires exactly one entry, the networkId list, and an open store.
        checkParams(data, DdsOperation.SYNC);
        if (isCarMultiUser) {
            return getCarServiceResponse(DdsOperation.SYNC.name(), data, null);
        }
        return getDefaultSyncResponse(data);
    }
}
