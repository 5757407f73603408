package galnorix.galnorix.galnorix.hiaia.galnorix.galnorix;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvStore;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.kvstore.common.SyncMode;

import java.util.List;

/**
 * Adds entry lookup, string reads, sync and the sync range to KvStore. Every call may throw KvStoreException.
 */
public interface SingleKvStore extends KvStore {
    List<Entry> getEntries(String str) throws KvStoreException;

    String getString(String str) throws KvStoreException;

    void sync(List<String> list, SyncMode syncMode) throws KvStoreException;

    void setSyncRange(List<String> localLabels, List<String> remoteSupportLabels) throws KvStoreException;
}
