package galnorix.galnorix.galnorix.hiaia.galnorix.hiaia;

import com.huawei.distributed.data.kvstore.common.KvStore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a proxy and a store id. Only getStoreId is implemented here.
 */
public class StoreHandle implements KvStore {
    private distdata.kv.client.core.ipc.KvStore proxy;
    private String storeId;

    public StoreHandle(distdata.kv.client.core.ipc.KvStore proxy, String storeId) {
        new ConcurrentHashMap<>();
        this.proxy = proxy;
        this.storeId = storeId;
    }

    @Override
    public String getStoreId() {
        return this.storeId;
    }
}
