/*
 * Wraps one SingleKvStoreImpl built from the same proxy and store id, and forwards putString,
 * delete, putBatch, deleteBatch, sync and subscribe to it unchanged. All validation, proxy checks
 * and error mapping therefore come from that implementation. getStoreId is answered from this
 * object's own field.
 */
package galnorix.galnorix.galnorix.hiaia.galnorix.hiaia;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvStore;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.kvstore.common.KvStoreObserver;
import com.huawei.distributed.data.kvstore.common.SubscribeType;

import galnorix.galnorix.galnorix.hiaia.galnorix.galnorix.SingleKvStoreImpl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a proxy and a store id. Writes, sync and subscriptions go to the same store service as a
 * single-version store's, so they are handed on to a SingleKvStoreImpl over the proxy.
 */
public class StoreHandle implements KvStore {
    private distdata.kv.client.core.ipc.KvStore proxy;
    private String storeId;
    /**
     * Created once in the constructor and never replaced, so every subscription made through this
     * handle shares the inner store's observer map.
     */
    private SingleKvStoreImpl store;

    public StoreHandle(distdata.kv.client.core.ipc.KvStore proxy, String storeId) {
        new ConcurrentHashMap<>();
        this.proxy = proxy;
        this.storeId = storeId;
        this.store = new SingleKvStoreImpl(proxy, storeId);
    }

    @Override
    public String getStoreId() {
        return this.storeId;
    }

    @Override
    public void putString(String key, String value) throws KvStoreException {
        store.putString(key, value);
    }

    @Override
    public void delete(String key) throws KvStoreException {
        store.delete(key);
    }

    @Override
    public void putBatch(List<Entry> entries) throws KvStoreException {
        store.putBatch(entries);
    }

    @Override
    public void deleteBatch(List<String> keys) throws KvStoreException {
        store.deleteBatch(keys);
    }

    /**
     * The inner overload ignores keys and syncs the given devices in PUSH_PULL mode.
     */
    @Override
    public void sync(List<String> deviceIds, List<String> keys) throws KvStoreException {
        store.sync(deviceIds, keys);
    }

    @Override
    public void subscribe(SubscribeType subscribeType, KvStoreObserver observer) throws KvStoreException {
        store.subscribe(subscribeType, observer);
    }
}
