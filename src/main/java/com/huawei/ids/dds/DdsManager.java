/*
 * Turns request objects of type a into calls on a distributed key-value store and turns each
 * outcome into IdsCommonResponseData. Every public operation first runs checkFailResponse, which
 * creates the shared manager if needed and validates the request; for most operations it also
 * requires that the store id is already opened. The operation then looks up the opened store in
 * mKvStoreMap, calls it, and maps any i exception through handleKvStoreException. Callers are
 * expected to open a store before subscribe, setSyncRange, sync, put, get, delete, getEntries,
 * batchPut or batchDelete, while close and deleteDb drop the store from the map. The store under
 * UP_KV_STORE_ID is reopened automatically when a saved JSON string lists it.
 */
package com.huawei.ids.dds;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;
import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvManagerConfig;
import com.huawei.distributed.data.kvstore.common.Options;
import com.huawei.distributed.data.kvstore.common.UserInfo;
import com.huawei.distributed.data.kvstore.common.Value;
import com.huawei.distributed.data.kvstore.common.d;
import com.huawei.distributed.data.kvstore.common.e;
import com.huawei.distributed.data.kvstore.common.g;
import com.huawei.distributed.data.kvstore.common.h;
import com.huawei.distributed.data.kvstore.common.i;
import com.huawei.distributed.data.kvstore.common.k;
import com.huawei.distributed.data.kvstore.common.m;
import com.huawei.distributed.data.kvstore.common.o;
import com.huawei.distributed.data.kvstore.common.p;
import com.huawei.distributed.data.kvstore.common.q;
import com.huawei.distributed.data.kvstore.common.s;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.dds.DdsChangedData;
import com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.i0;
import com.huawei.ids.dds.hiaia.a;

import galnorix.hiaia.hiaia.hiaia.galnorix.galnorix.b;
import galnorix.hiaia.galnorix.hiaii.f;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DdsManager
 *
 */
public class DdsManager {
    private static final String TAG = "DdsManager";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private static final String OBSERVER_BINDER = "observerBinder";
    private static final String NETWORK_ID = "networkId";
    private static final String LOCAL_RANGE = "localRange";
    private static final String REMOTE_RANGE = "remoteRange";

    /**
     * Preference key read in hasUpKvStoreOpened; the JSON string stored under it is checked for
     * UP_KV_STORE_ID.
     */
    private static final String STORE_ID_SUCCEED_MAP = "storeIdSucceedMap";
    private static final String UP_KV_STORE_ID = "pengine_ids_kv_storeId";
    /**
     * Built once with the same setter sequence open() uses, so it matches what open() would build
     * for encrypt "false", backup "false", autoSync "true" and SINGLE_VERSION.
     */
    private static final Options UP_KV_STORE_OPTION = new Options();
    static {
        UP_KV_STORE_OPTION.f(false);
        UP_KV_STORE_OPTION.d(false);
        UP_KV_STORE_OPTION.c(true);
        UP_KV_STORE_OPTION.g(m.SINGLE_VERSION);
        UP_KV_STORE_OPTION.e(true);
    }

    /**
     * Shared by all calls and volatile, so a value set by init inside checkKvManager's lock is
     * seen by reads outside it; it stays null while creation fails, which checkFailResponse
     * answers with f.v() and retries on the next call.
     */
    private static volatile d sKvManager = null;

    /**
     * Maps a store id to its opened store handle; every operation except open, close and deleteDb
     * refuses ids that are not present here.
     */
    private final ConcurrentHashMap<String, b> mKvStoreMap = new ConcurrentHashMap<>();

    /**
     * Runs once through SingletonHolder; if init fails here, autoOpenUpKvStore returns early and
     * checkKvManager repeats both steps on the first request.
     */
    private DdsManager() {
        init();
        autoOpenUpKvStore();
    }

    /**
     * getInstance
     *
     * @return DdsManager
     */
    public static DdsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * subscribe observer
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData subscribe(a ddsData) {
        HiAILog.i(TAG, "subscribe called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.SUBSCRIBE);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        Object observerBinderObj = dataMap.get(OBSERVER_BINDER);
        // SUBSCRIBE requires a one-entry data map, and the value under observerBinder must be an
        // IBinder; anything else gets f.h().
        if (!(observerBinderObj instanceof IBinder)) {
            return f.h();
        }

        IDdsDataObserverBinder observerBinder = IDdsDataObserverBinder.Stub.asInterface(
                (IBinder) observerBinderObj);
        String kvStoreId = ddsData.a();
        // checkFailResponse has already confirmed the id is in mKvStoreMap before this lookup.
        b hiAISingleKvStore = mKvStoreMap.get(kvStoreId);
        try {
            subscribeImpl(hiAISingleKvStore, observerBinder);
        } catch (i exception) {
            HiAILog.e(TAG, "subscribe failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * open kvStore
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData open(a ddsData) {
        HiAILog.i(TAG, "open called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.OPEN);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String storeId = ddsData.a();
        Object autoSyncObj = dataMap.get("autoSync");
        // autoSync must be exactly the string "true" or "false", and kvStoreType must be exactly
        // "SINGLE_VERSION"; for example, a Boolean.TRUE object fails the equals check and the
        // request is rejected with f.h().
        if ((!TRUE.equals(autoSyncObj) && !FALSE.equals(autoSyncObj))
                || !"SINGLE_VERSION".equals(dataMap.get("kvStoreType"))) {
            HiAILog.e(TAG, "option invalid:" + dataMap.toString() + ",storeId:" + storeId);
            return f.h();
        }

        // An id that is already open returns f.p() without reopening, so the options in a second
        // open request are ignored.
        if (mKvStoreMap.containsKey(storeId)) {
            return f.p();
        }

        // encrypt and backup are not validated: any value other than the string "true", including
        // a missing key, becomes false.
        boolean encrypt = TRUE.equals(dataMap.get("encrypt"));
        boolean backup = TRUE.equals(dataMap.get("backup"));
        boolean autoSync = TRUE.equals(dataMap.get("autoSync"));
        m kvStoreType = m.SINGLE_VERSION;

        // The flags are passed in the same setter order as UP_KV_STORE_OPTION; the final e(true)
        // is fixed for every store opened here.
        Options options = new Options();
        options.f(encrypt);
        options.d(backup);
        options.c(autoSync);
        options.g(kvStoreType);
        options.e(true);

        b hiAISingleKvStore;
        try {
            hiAISingleKvStore = (b) sKvManager.c(options, storeId);
            // The store is recorded only after c returns, so a failed open leaves no entry and
            // later operations on this id get f.t() from checkFailResponse.
            mKvStoreMap.put(storeId, hiAISingleKvStore);
            HiAILog.i(TAG, "open succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "open failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * setSyncRange
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData setSyncRange(a ddsData) {
        HiAILog.i(TAG, "setSyncRange called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.SET_SYNC_RANGE);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        List<String> localRanges = new ArrayList<>();
        List<String> remoteRanges = new ArrayList<>();
        // The part of each key after the prefix becomes a range; for example, "localRangeroom1"
        // adds "room1" to localRanges and "remoteRangetv" adds "tv" to remoteRanges. Map values
        // are ignored, other keys are skipped, and order follows the map's key iteration.
        dataMap.keySet().forEach(key -> {
            if (key.startsWith(LOCAL_RANGE)) {
                localRanges.add(key.substring(LOCAL_RANGE.length()));
            } else if (key.startsWith(REMOTE_RANGE)) {
                remoteRanges.add(key.substring(REMOTE_RANGE.length()));
            }
        });

        String kvStoreId = ddsData.a();
        g hiAISingleKvStore = mKvStoreMap.get(kvStoreId);
        try {
            hiAISingleKvStore.d(localRanges, remoteRanges);
            HiAILog.i(TAG, "setSyncRange succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "setSyncRange failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * sync
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData sync(a ddsData) {
        HiAILog.i(TAG, "sync called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.SYNC);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        Object networkIdObj = dataMap.get(NETWORK_ID);
        // networkId must hold a List, and that list is the only entry allowed because SYNC
        // requires a one-entry map; its elements are passed on as strings without checking.
        if (!(networkIdObj instanceof List)) {
            return f.h();
        }

        String kvStoreId = ddsData.a();
        b hiAISingleKvStore = mKvStoreMap.get(kvStoreId);
        try {
            // The sync mode is always p.PUSH_PULL; the caller cannot choose another.
            hiAISingleKvStore.i((List<String>) networkIdObj, p.PUSH_PULL);
        } catch (i exception) {
            HiAILog.e(TAG, "sync failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * put
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData put(a ddsData) {
        HiAILog.i(TAG, "put called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.PUT);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        g hiAISingleKvStore = mKvStoreMap.get(kvStoreId);
        // checkFailResponse guarantees exactly one entry for PUT, so findFirst returns that
        // entry's key.
        Optional<String> keyOptional = dataMap.keySet().stream().findFirst();
        String key = keyOptional.orElse("");

        try {
            // The value is stored as its toString() text, so a number 5 is stored as "5".
            hiAISingleKvStore.a(key, dataMap.get(key).toString());
            HiAILog.i(TAG, "put succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "put failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * get
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData get(a ddsData) {
        HiAILog.i(TAG, "get called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.GET);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        b iKvStore = mKvStoreMap.get(kvStoreId);
        Optional<String> keyOptional = dataMap.keySet().stream().findFirst();
        String key = keyOptional.orElse("");

        String value;
        try {
            value = iKvStore.getString(key);
            HiAILog.i(TAG, "get succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "get failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        // The result is a one-element list holding one map from the requested key to the value
        // read.
        List<Map<String, Object>> entryList = new ArrayList<>();
        Map<String, Object> entry = new HashMap<>();
        entry.put(key, value);
        entryList.add(entry);

        return f.q(entryList);
    }

    /**
     * delete
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData delete(a ddsData) {
        HiAILog.i(TAG, "delete called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.DELETE);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        g iKvStore = mKvStoreMap.get(kvStoreId);
        Optional<String> keyOptional = dataMap.keySet().stream().findFirst();
        String key = keyOptional.orElse("");

        try {
            iKvStore.g(key);
            HiAILog.i(TAG, "delete succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "delete failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * getEntries
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData getEntries(a ddsData) {
        HiAILog.i(TAG, "getEntries called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.GET_ENTRIES);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        b iKvStore = mKvStoreMap.get(kvStoreId);
        // For GET_ENTRIES the single key is passed to c as a prefix, not as an exact key; its map
        // value is ignored.
        Optional<String> keyOptional = dataMap.keySet().stream().findFirst();
        String keyPrefix = keyOptional.orElse("");

        List<Entry> entries;
        try {
            entries = iKvStore.c(keyPrefix);
            HiAILog.i(TAG, "getEntries succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "getEntries failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        // All returned entries are merged into one map inside a one-element list. A null result
        // yields a list with one empty map, and when keys are equal the last value wins.
        List<Map<String, Object>> entryList = new ArrayList<>();
        Map<String, Object> entry = new HashMap<>();
        if (entries != null) {
            entries.forEach(kvStoreEntry -> entry.put(kvStoreEntry.a(),
                    kvStoreEntry.b().b()));
        }
        entryList.add(entry);

        return f.q(entryList);
    }

    /**
     * close
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData close(a ddsData) {
        HiAILog.i(TAG, "close called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.CLOSE);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        String storeId = ddsData.a();
        // checkFailResponse skips the open check for CLOSE, so it is done here and answered with
        // the same f.t() used for unopened stores.
        if (!mKvStoreMap.containsKey(storeId)) {
            return f.t();
        }

        b hiAISingleKvStore = mKvStoreMap.get(storeId);
        try {
            // The map entry is removed only after f returns, so a failed close leaves the store
            // listed and usable.
            sKvManager.f(hiAISingleKvStore);
            mKvStoreMap.remove(storeId);
            HiAILog.i(TAG, "close succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "close failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * batchPut
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData batchPut(a ddsData) {
        HiAILog.i(TAG, "batchPut called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.BATCH_PUT);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        g iKvStore = mKvStoreMap.get(kvStoreId);

        // Every map entry becomes one Entry whose Value carries s.STRING's type and the UTF-8
        // bytes of the value's toString(); for example, {"k": 12} becomes key "k" with the bytes
        // of "12".
        List<Entry> entries = dataMap.entrySet().stream().map(stringObjectEntry -> new Entry(
                stringObjectEntry.getKey(), new Value(s.STRING.getType(),
                stringObjectEntry.getValue().toString().getBytes(StandardCharsets.UTF_8))))
                .collect(Collectors.toList());
        try {
            iKvStore.h(entries);
            HiAILog.i(TAG, "batchPut succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "batchPut failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * batchDelete
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData batchDelete(a ddsData) {
        HiAILog.i(TAG, "batchDelete called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.BATCH_DELETE);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        Map<String, Object> dataMap = ddsData.b();
        String kvStoreId = ddsData.a();
        g iKvStore = mKvStoreMap.get(kvStoreId);

        // Every key in the data map is deleted in one call; the map values are ignored.
        List<String> keys = new ArrayList<>(dataMap.keySet());
        try {
            iKvStore.b(keys);
            HiAILog.i(TAG, "batchDelete succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "batchDelete failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * deleteDb
     *
     * @param ddsData ddsData
     * @return IdsCommonResponseData
     */
    public IdsCommonResponseData deleteDb(a ddsData) {
        HiAILog.i(TAG, "deleteDb called");
        Optional<IdsCommonResponseData> checkFailRsp = checkFailResponse(ddsData,
                com.huawei.ids.dds.hiaia.b.DELETE_DB);
        if (checkFailRsp.isPresent()) {
            return checkFailRsp.get();
        }

        // deleteDb does not require the store to be open; the id only has to pass the q.d check in
        // checkFailResponse.
        String storeId = ddsData.a();
        try {
            sKvManager.e(storeId);
            // The map entry is dropped only after e succeeds; when e throws, the entry stays.
            mKvStoreMap.remove(storeId);
            HiAILog.i(TAG, "deleteDb succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "deleteDb failed:" + exception.toString());
            return handleKvStoreException(exception);
        }

        return f.p();
    }

    /**
     * Creates the shared manager from a KvManagerConfig with a default-constructed UserInfo. On i
     * the field keeps its previous value (null on the first run) and the failure is only logged.
     */
    private static void init() {
        try {
            UserInfo userInfo = new UserInfo();
            KvManagerConfig managerConfig = new KvManagerConfig(com.huawei.hiai.utils.q.a());
            managerConfig.c(userInfo);
            sKvManager = e.h().f(managerConfig);
        } catch (i exception) {
            HiAILog.e(TAG, "CreateKvManager failed: " + exception.toString());
        }
    }

    /**
     * Checks run in a fixed order: manager availability (f.v()), null request (f.h()), then
     * per-type rules. An empty Optional means the caller may proceed.
     */
    private Optional<IdsCommonResponseData> checkFailResponse(a ddsData,
            com.huawei.ids.dds.hiaia.b checkType) {
        if (!checkKvManager()) {
            HiAILog.e(TAG, "dds init failed");
            return Optional.of(f.v());
        }
        if (ddsData == null) {
            HiAILog.e(TAG, "dds data is null");
            return Optional.of(f.h());
        }

        // CLOSE and DELETE_DB skip the validity, size and open checks; close checks the map
        // itself, and deleteDb works on stores that are not open.
        if (!com.huawei.ids.dds.hiaia.b.CLOSE.equals(checkType)
                && !com.huawei.ids.dds.hiaia.b.DELETE_DB.equals(checkType)) {
            if (!ddsData.c()) {
                HiAILog.e(TAG, "dds data invalid");
                return Optional.of(f.h());
            }

            switch (checkType) {
                case OPEN:
                    // the store is not open yet when opening it
                    return Optional.empty();
                case GET:
                case GET_ENTRIES:
                case PUT:
                case DELETE:
                case SUBSCRIBE:
                case SYNC:
                    // These types use exactly one map entry, so a PUT with two entries is rejected
                    // with f.h(). SET_SYNC_RANGE, BATCH_PUT and BATCH_DELETE fall to default and
                    // accept any size.
                    if (ddsData.b().size() != 1) {
                        HiAILog.e(TAG, "dds data size mismatch");
                        return Optional.of(f.h());
                    }
                    break;
                default:
                    break;
            }

            // Reached by every type except OPEN, CLOSE and DELETE_DB.
            if (!mKvStoreMap.containsKey(ddsData.a())) {
                HiAILog.e(TAG, "the kvStore not open:" + ddsData.a());
                return Optional.of(f.t());
            }
        } else if (q.d(ddsData.a())) {
            HiAILog.e(TAG, "the store id is empty");
            return Optional.of(f.h());
        }

        return Optional.empty();
    }

    /**
     * Holding the class lock keeps two requests from both running init while the manager is still
     * null; once it is set, later calls only read the field.
     */
    private boolean checkKvManager() {
        synchronized (DdsManager.class) {
            if (sKvManager == null) {
                init();
                autoOpenUpKvStore();
            }
            return sKvManager != null;
        }
    }

    /**
     * Opens the store under UP_KV_STORE_ID with UP_KV_STORE_OPTION only when a manager exists and
     * hasUpKvStoreOpened finds the id in the saved JSON. Failures are logged, not returned, and
     * leave the id out of mKvStoreMap.
     */
    private void autoOpenUpKvStore() {
        if (null == sKvManager) {
            HiAILog.e(TAG, "dds init failed");
            return;
        }
        if (!hasUpKvStoreOpened()) {
            HiAILog.i(TAG, "no need to open up kv store");
            return;
        }

        try {
            b hiAISingleKvStore = (b) sKvManager.c(UP_KV_STORE_OPTION, UP_KV_STORE_ID);
            mKvStoreMap.put(UP_KV_STORE_ID, hiAISingleKvStore);
            HiAILog.i(TAG, "open up kv store succeed");
        } catch (i exception) {
            HiAILog.e(TAG, "open up kv store failed:" + exception.toString());
        }
    }

    /**
     * Returns true only when the saved string parses as a JSON object and getInt succeeds on
     * UP_KV_STORE_ID; for example, {"pengine_ids_kv_storeId":1} gives true, while a missing key, a
     * non-numeric value or malformed JSON gives false.
     */
    private boolean hasUpKvStoreOpened() {
        String storeIdSucceedStr = i0.k(com.huawei.hiai.utils.q.a(), STORE_ID_SUCCEED_MAP, "");
        if (q.d(storeIdSucceedStr)) {
            return false;
        }

        try {
            JSONObject storeIdSucceedJson = new JSONObject(storeIdSucceedStr);
            storeIdSucceedJson.getInt(UP_KV_STORE_ID);
            return true;
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Registers a listener with o.SUBSCRIBE_TYPE_ALL that converts each change into DdsChangedData
     * and forwards it across the binder; registration errors reach subscribe as i.
     */
    private void subscribeImpl(b hiAISingleKvStore, IDdsDataObserverBinder observerBinder)
            throws i {
        hiAISingleKvStore.e(o.SUBSCRIBE_TYPE_ALL, new k() {
            @Override
            public void onChange(ChangeNotification changeNotification) {
                HiAILog.i(TAG, "dds data on change");
                if (changeNotification == null) {
                    HiAILog.i(TAG, "subscribe dds data changeNotification is null");
                    return;
                }

                // Inserted, updated and deleted entries are converted separately, so the observer
                // receives three lists in the same order the notification gave them.
                List<Entry> insertedList = changeNotification.c();
                List<Entry> updatedList = changeNotification.d();
                List<Entry> deletedList = changeNotification.a();

                DdsChangedData ddsChangedData = new DdsChangedData();
                ddsChangedData.setInsertedData(convertEntry(insertedList));
                ddsChangedData.setUpdatedData(convertEntry(updatedList));
                ddsChangedData.setDeletedData(convertEntry(deletedList));

                // A RemoteException, such as one raised when the observer's process has died, is
                // only logged; nothing here unregisters the listener.
                try {
                    observerBinder.onChange(ddsChangedData);
                } catch (RemoteException exception) {
                    HiAILog.e(TAG, "onChange remote exception:" + exception);
                }
            }
        });
    }

    /**
     * Copies each store Entry into a DdsChangedData.Entry, keeping the list order.
     */
    private List<DdsChangedData.Entry> convertEntry(List<Entry> ddsChangedDataList) {
        return ddsChangedDataList.stream().map(changedData -> {
            DdsChangedData.Entry entry = new DdsChangedData.Entry();
            entry.setKey(changedData.a());
            entry.setValue(changedData.b().b());
            return entry;
        }).collect(Collectors.toList());
    }

    /**
     * Passes the exception's error code and message to f.u; when the exception carries no code,
     * h.UNKNOWN_ERROR's code and message are used instead.
     */
    private IdsCommonResponseData handleKvStoreException(i exception) {
        if (exception.getKvStoreErrorCode() == null) {
            HiAILog.e(TAG, "KvStore exception error code is null");
            return f.u(h.UNKNOWN_ERROR.getErrorCode(),
                    h.UNKNOWN_ERROR.getErrorMsg());
        }
        return f.u(exception.getKvStoreErrorCode().getErrorCode(),
                exception.getKvStoreErrorCode().getErrorMsg());
    }

    /**
     * Delays construction until getInstance first runs; JVM class initialization makes that
     * construction happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final DdsManager INSTANCE = new DdsManager();
    }
}
