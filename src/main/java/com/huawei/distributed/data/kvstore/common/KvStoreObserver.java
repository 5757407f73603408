/*
 * Callback for change notifications; onChange does nothing unless overridden.
 */
package com.huawei.distributed.data.kvstore.common;

public interface KvStoreObserver {
    default void onChange(ChangeNotification notification) {
    }
}
