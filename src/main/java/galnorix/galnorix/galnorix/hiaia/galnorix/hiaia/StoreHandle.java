package galnorix.galnorix.galnorix.hiaia.galnorix.hiaia;

import com.huawei.distributed.data.kvstore.common.KvStore;

import engine.service.data.kvstore.proxy.KvStoreProxy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a proxy and a store id. Only getStoreId is implemented here.
 */
public class StoreHandle implements KvStore {
    private KvStoreProxy proxy;
    private String storeId;

    public StoreHandle(KvStoreProxy proxy, String storeId) {
        new ConcurrentHashMap<>();
        this.proxy = proxy;
        this.storeId = storeId;
    }

    @Override
    public String getStoreId() {
        return this.storeId;
    }
}
