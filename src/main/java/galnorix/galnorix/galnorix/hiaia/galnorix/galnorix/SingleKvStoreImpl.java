/*
 * Client-side store that checks each call's arguments, forwards the call over the IPC proxy and
 * turns the integer status it returns into a result or a KvStoreException. Every operation except
 * getStoreId first checks its parameters and then fails with SERVER_UNAVAILABLE when the proxy is
 * null, so argument errors are reported before connection errors. A RemoteException from the proxy
 * becomes IPC_ERROR. Writes measure their payload with SharedMemoryHelper and then either send it
 * in the call itself or copy it into a shared-memory region first. Subscriptions are grouped by
 * SubscribeType in a map of MultiSubscribeManager instances, and that map is shared with each
 * manager when an observer is added.
 */
package galnorix.galnorix.galnorix.hiaia.galnorix.galnorix;

import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.EntryList;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.kvstore.common.KvStoreObserver;
import com.huawei.distributed.data.kvstore.common.MultiSubscribeManager;
import com.huawei.distributed.data.kvstore.common.ParamChecks;
import com.huawei.distributed.data.kvstore.common.SubscribeType;
import com.huawei.distributed.data.kvstore.common.SyncMode;
import com.huawei.distributed.data.kvstore.common.ValueType;

import distdata.kv.client.core.ipc.KvStore;
import galnorix.galnorix.galnorix.hiaia.hiaid.SharedMemoryHelper;
import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class SingleKvStoreImpl implements SingleKvStore {
    private static final String TAG = "SingleKvStoreImpl";
    /**
     * Holds one MultiSubscribeManager per SubscribeType, created on the first subscribe for that
     * type. This map is also passed to addObserver along with the proxy.
     */
    private Map<SubscribeType, MultiSubscribeManager> observers = new ConcurrentHashMap<>();
    /**
     * The constructor does not check this handle, so a null proxy only shows up as
     * SERVER_UNAVAILABLE on each later call.
     */
    private KvStore proxy;
    /**
     * Only getStoreId reads this; no call in this class sends it to the proxy.
     */
    private String storeId;

    /**
     * Stores both arguments without checking them, so a null store id comes back as null from
     * getStoreId.
     */
    public SingleKvStoreImpl(KvStore kvStore, String str) {
        this.proxy = kvStore;
        this.storeId = str;
    }

    /**
     * Deletes from 1 to 128 keys in one proxy call. An empty list, or one of 129 or more keys, is
     * rejected with INVALID_ARGUMENT before the proxy is looked at.
     */
    @Override
    public void deleteBatch(List<String> list) throws KvStoreException {
        if (ParamChecks.isListEmpty(list)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "keys is empty.");
        } else if (list.size() > 128) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "keys is larger than 128");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "deleteBatch proxy is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode, "deleteBatch proxy is null");
        } else {
            try {
                // The service's status goes to mappingErrorCode with the failure message, and this
                // method does no check of its own on the value.
                KvStoreException.mappingErrorCode(this.proxy.deleteKeys(list), "deleteBatch failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "deleteBatch remote error " + e.getMessage());
                // The RemoteException's message is only logged; the thrown exception carries
                // IPC_ERROR and a fixed message, not the cause.
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "deleteBatch remote error ");
            }
        }
    }

    /**
     * Fetches the entries for str in one proxy call. SUCCESS with a null list and KEY_NOT_FOUND
     * both produce a new empty list, so this method never returns null and only throws on the
     * remaining statuses.
     */
    @Override
    public List<Entry> getEntries(String str) throws KvStoreException {
        // Uses checkKeyLength, whereas delete, getString and putString use checkKey; ParamChecks
        // decides what each one accepts.
        ParamChecks.checkKeyLength(str);
        if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "getEntries proxy is null");
            KvStoreErrorCode kvStoreErrorCode2 = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode2, "getEntries proxy is null.");
        }
        try {
            // This is the out-parameter that the proxy fills, and it is read only when the status
            // is SUCCESS.
            EntryList entryList = new EntryList();
            int entries = this.proxy.getEntries(entryList, str);
            if (entries == KvStoreErrorCode.SUCCESS.getErrorCode()) {
                List<Entry> entries2 = entryList.getEntries();
                return entries2 != null ? entries2 : new ArrayList<>();
            } else if (entries == KvStoreErrorCode.KEY_NOT_FOUND.getErrorCode()) {
                return new ArrayList<>();
            } else {
                // DATA_TOO_LARGE, INVALID_ARGUMENT and INVALID_VALUE_TYPE keep their own codes,
                // and every other unlisted status becomes DB_ERROR.
                if (entries == KvStoreErrorCode.DATA_TOO_LARGE.getErrorCode()) {
                    RsLogger.error(TAG, "getEntries data is too large use result set please");
                    KvStoreErrorCode kvStoreErrorCode3 = KvStoreErrorCode.DATA_TOO_LARGE;
                    throw new KvStoreException(kvStoreErrorCode3, "data is too large use result set please");
                } else if (entries == KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode()) {
                    RsLogger.error(TAG, "getEntries invalid argument");
                    KvStoreErrorCode kvStoreErrorCode4 = KvStoreErrorCode.INVALID_ARGUMENT;
                    throw new KvStoreException(kvStoreErrorCode4, "getEntries invalid argument.");
                } else if (entries == KvStoreErrorCode.INVALID_VALUE_TYPE.getErrorCode()) {
                    RsLogger.error(TAG, "invalid value type.");
                    KvStoreErrorCode kvStoreErrorCode5 = KvStoreErrorCode.INVALID_VALUE_TYPE;
                    throw new KvStoreException(kvStoreErrorCode5, "invalid value type.");
                } else {
                    RsLogger.error(TAG, "getEntries db error");
                    KvStoreErrorCode kvStoreErrorCode6 = KvStoreErrorCode.DB_ERROR;
                    throw new KvStoreException(kvStoreErrorCode6, "getEntries db error.");
                }
            }
        } catch (RemoteException e) {
            RsLogger.error(TAG, "getEntries remote error " + e.getMessage());
            KvStoreErrorCode kvStoreErrorCode7 = KvStoreErrorCode.IPC_ERROR;
            throw new KvStoreException(kvStoreErrorCode7, "getEntries remote error.");
        }
    }

    /**
     * Throws INVALID_ARGUMENT when either label list is null or empty, before the proxy is
     * consulted. For example, one local label with an empty remote list fails with no IPC at all.
     * Otherwise both lists go unchanged to proxy.putKeys and its status is mapped.
     */
    @Override
    public void setSyncRange(List<String> list, List<String> list2) throws KvStoreException {
        if (Objects.isNull(list) || list.isEmpty() || Objects.isNull(list2) || list2.isEmpty()) {
            RsLogger.error(TAG, "setSyncRange localLabels or supportRemoteLabels is invalid");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.INVALID_ARGUMENT;
            throw new KvStoreException(kvStoreErrorCode, "setSyncRange localLabels or supportRemoteLabels is invalid");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "setSyncRange proxy is null");
            KvStoreErrorCode kvStoreErrorCode2 = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode2, "setSyncRange proxy is null.");
        } else {
            try {
                KvStoreException.mappingErrorCode(this.proxy.putKeys(list, list2), "setSyncRange failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "setSyncRange remote error " + e.getMessage());
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "setSyncRange remote error");
            }
        }
    }

    /**
     * The null type or observer check runs first, then the proxy check. Only after both does
     * computeIfAbsent run, so a rejected call never leaves an empty manager in observers.
     */
    @Override
    public void subscribe(SubscribeType subscribeType, KvStoreObserver kvStoreObserver) throws KvStoreException {
        if (Objects.isNull(subscribeType) || Objects.isNull(kvStoreObserver)) {
            RsLogger.error(TAG, "subscribe subscribeType or observer is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.INVALID_ARGUMENT;
            throw new KvStoreException(kvStoreErrorCode, "subscribe subscribeType or observer is null.");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "subscribe proxy is null");
            KvStoreErrorCode kvStoreErrorCode2 = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode2, "subscribe proxy is null.");
        } else {
            // computeIfAbsent is atomic on ConcurrentHashMap, so two threads subscribing the same
            // type end up sharing one manager.
            this.observers.computeIfAbsent(subscribeType, type -> new MultiSubscribeManager(subscribeType))
                    .addObserver(kvStoreObserver, this.proxy, this.observers);
        }
    }

    /**
     * Declared to throw, but it returns the stored id without any check or proxy use.
     */
    @Override
    public String getStoreId() throws KvStoreException {
        return this.storeId;
    }

    /**
     * The key goes through checkKey before the proxy check, so an invalid key fails the same way
     * whether or not the service is connected.
     */
    @Override
    public void delete(String str) throws KvStoreException {
        ParamChecks.checkKey(str);
        if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "delete proxy is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode, "delete proxy is null");
        }
        try {
            KvStoreException.mappingErrorCode(this.proxy.deleteKey(str), "delete failed");
        } catch (RemoteException e) {
            RsLogger.error(TAG, "delete remote error " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "delete remote error ");
        }
    }

    /**
     * Writes 1 to 128 entries. The encoded size from listSize is what checkDataSize judges, and
     * both routes end in a single status that mappingErrorCode checks.
     */
    @Override
    public void putBatch(List<Entry> list) throws KvStoreException {
        // Holds the status from whichever route ran; both branches assign it before
        // mappingErrorCode reads it.
        int i;
        if (ParamChecks.isListEmpty(list)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "entries is empty.");
        } else if (list.size() > 128) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "entries is larger than 128");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "putBatch proxy is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode, "putInt proxy is null");
        } else {
            try {
                int listSize = SharedMemoryHelper.listSize(list);
                boolean checkDataSize = SharedMemoryHelper.checkDataSize(listSize);
                RsLogger.info(TAG, "size=" + listSize);
                // large batches go through shared memory instead of the parcel
                if (!checkDataSize) {
                    i = this.proxy.putEntries(new EntryList(list));
                } else {
                    // The region is allocated at exactly listSize bytes, the same figure
                    // checkDataSize judged, and writeEntryList then fills it.
                    SharedMemoryHelper sharedMemoryHelper = new SharedMemoryHelper("SinHwDDMPBatch", listSize);
                    sharedMemoryHelper.writeEntryList(list);
                    i = this.proxy.syncSharedMemory(sharedMemoryHelper.getSharedMemory());
                    sharedMemoryHelper.release();
                }
                KvStoreException.mappingErrorCode(i, "putBatch failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "putBatch remote error " + e.getMessage());
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "putBatch remote error ");
            }
        }
    }

    /**
     * Reads one value by passing the STRING type code to getEntry with the key. Unlike getEntries,
     * a missing key is thrown as KEY_NOT_FOUND rather than turned into an empty result.
     */
    @Override
    public String getString(String str) throws KvStoreException {
        ParamChecks.checkKey(str);
        if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "getString proxy is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode, "getString proxy is null.");
        }
        try {
            // This is the out-parameter that the proxy fills, and its value is read only on
            // SUCCESS.
            Entry entry = new Entry();
            int entry2 = this.proxy.getEntry(entry, str, ValueType.STRING.getType());
            if (entry2 == KvStoreErrorCode.SUCCESS.getErrorCode()) {
                return (String) entry.getValue().getString();
            }
            // A missing key is thrown without a log line, while the other failure statuses below
            // are logged first.
            if (entry2 == KvStoreErrorCode.KEY_NOT_FOUND.getErrorCode()) {
                KvStoreErrorCode kvStoreErrorCode2 = KvStoreErrorCode.KEY_NOT_FOUND;
                throw new KvStoreException(kvStoreErrorCode2, "getString key not found.");
            } else if (entry2 == KvStoreErrorCode.INVALID_ARGUMENT.getErrorCode()) {
                RsLogger.error(TAG, "getString invalid argument");
                KvStoreErrorCode kvStoreErrorCode3 = KvStoreErrorCode.INVALID_ARGUMENT;
                throw new KvStoreException(kvStoreErrorCode3, "getString invalid argument.");
            } else if (entry2 == KvStoreErrorCode.DATA_TOO_LARGE.getErrorCode()) {
                RsLogger.error(TAG, "getEntries data is too large use result set please");
                KvStoreErrorCode kvStoreErrorCode4 = KvStoreErrorCode.DATA_TOO_LARGE;
                throw new KvStoreException(kvStoreErrorCode4, "data is too large use result set please");
            } else if (entry2 == KvStoreErrorCode.INVALID_VALUE_TYPE.getErrorCode()) {
                RsLogger.error(TAG, "invalid value type.");
                KvStoreErrorCode kvStoreErrorCode5 = KvStoreErrorCode.INVALID_VALUE_TYPE;
                throw new KvStoreException(kvStoreErrorCode5, "invalid value type.");
            } else {
                RsLogger.error(TAG, "getString db error");
                KvStoreErrorCode kvStoreErrorCode6 = KvStoreErrorCode.DB_ERROR;
                throw new KvStoreException(kvStoreErrorCode6, "getString db error.");
            }
        } catch (RemoteException e) {
            RsLogger.error(TAG, "getString remote error " + e.getMessage());
            KvStoreErrorCode kvStoreErrorCode7 = KvStoreErrorCode.IPC_ERROR;
            throw new KvStoreException(kvStoreErrorCode7, "getString remote error.");
        }
    }

    /**
     * Requires a non-empty device list and a non-null mode. It then passes the list and the mode's
     * integer value to proxy.removeKeys and maps the returned status.
     */
    @Override
    public void sync(List<String> list, SyncMode syncMode) throws KvStoreException {
        if (Objects.isNull(list) || Objects.isNull(syncMode) || list.isEmpty()) {
            RsLogger.error(TAG, "sync invalid param");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.INVALID_ARGUMENT;
            throw new KvStoreException(kvStoreErrorCode, "sync invalid param.");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "sync proxy is null");
            KvStoreErrorCode kvStoreErrorCode2 = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode2, "sync proxy is null.");
        } else {
            try {
                KvStoreException.mappingErrorCode(this.proxy.removeKeys(list, syncMode.getValue()), "sync failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "sync remote error " + e.getMessage());
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "sync remote error");
            }
        }
    }

    /**
     * The keys list is never checked or sent. A null or empty keys list still succeeds as long as
     * the device list passes the checks in the overload above.
     */
    @Override
    public void sync(List<String> deviceIds, List<String> keys) throws KvStoreException {
        // The service syncs whole stores with the devices, so the keys go with the rest.
        sync(deviceIds, SyncMode.PUSH_PULL);
    }

    /**
     * Writes one string value. The key is checked first. The value must then pass isWithinLength
     * with the limit 4194303, or the call fails with INVALID_ARGUMENT. A null proxy is reported
     * only after both checks.
     */
    @Override
    public void putString(String str, String str2) throws KvStoreException {
        int writeSharedMemory;
        ParamChecks.checkKey(str);
        if (!ParamChecks.isWithinLength(str2, 4194303)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "value null or too large");
        } else if (Objects.isNull(this.proxy)) {
            RsLogger.error(TAG, "putString proxy is null");
            KvStoreErrorCode kvStoreErrorCode = KvStoreErrorCode.SERVER_UNAVAILABLE;
            throw new KvStoreException(kvStoreErrorCode, "putString proxy is null");
        } else {
            try {
                // The size counts the value's UTF-8 bytes, not its chars. For example, 1000
                // characters of a 3-byte symbol count as 3000 bytes, so such a value can take the
                // shared-memory route where 1000 ASCII characters would not.
                int pairSize = SharedMemoryHelper.pairSize(str, str2.getBytes(StandardCharsets.UTF_8));
                boolean checkDataSize = SharedMemoryHelper.checkDataSize(pairSize);
                RsLogger.debug(TAG, "putString isLarge: " + checkDataSize);
                // Small pairs go in the call itself. Larger ones are written into a region of
                // pairSize bytes, key first and then value, and the region is handed to
                // writeSharedMemory.
                if (!checkDataSize) {
                    writeSharedMemory = this.proxy.putString(str, str2);
                } else {
                    SharedMemoryHelper sharedMemoryHelper = new SharedMemoryHelper("SinHwDDMPStr", pairSize);
                    sharedMemoryHelper.writeString(str);
                    sharedMemoryHelper.writeString(str2);
                    writeSharedMemory = this.proxy.writeSharedMemory(sharedMemoryHelper.getSharedMemory());
                    sharedMemoryHelper.release();
                }
                KvStoreException.mappingErrorCode(writeSharedMemory, "putString failed");
            } catch (RemoteException e) {
                RsLogger.error(TAG, "putString remote error " + e.getMessage());
                throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "putString remote error");
            }
        }
    }
}
