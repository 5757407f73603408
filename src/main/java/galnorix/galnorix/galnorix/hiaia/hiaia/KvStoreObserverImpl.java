/*
 * Adapts the four binder callbacks to a single KvStoreObserver. Every entry point ends in
 * onChangeWithKey: the key-less forms pass a null key, and the shared-memory forms first rebuild a
 * ChangeNotification from the region with readFromSharedMemory. onChangeWithKey sets a non-empty
 * key as the notification's device id, delivers the notification and returns SUCCESS. It returns
 * UNKNOWN_ERROR when there is no observer or no notification.
 */
package galnorix.galnorix.galnorix.hiaia.hiaia;

import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;
import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreObserver;

import galnorix.galnorix.galnorix.hiaia.hiaid.SharedMemoryHelper;
import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.nio.ByteBuffer;
import java.util.List;

public class KvStoreObserverImpl extends IKvStoreObserverBinder.abstractStub {
    private static final String TAG = "KvStoreObserverBinderImpl";
    /**
     * May be null; every callback then returns UNKNOWN_ERROR instead of throwing.
     */
    private KvStoreObserver observer;

    public KvStoreObserverImpl(KvStoreObserver observer) {
        this.observer = observer;
    }

    // Reads three entry lists in sequence; the shared memory is always unmapped and closed
    private ChangeNotification readFromSharedMemory(SharedMemory sharedMemory) {
        RsLogger.debug(TAG, "readFromSharedMemory");
        ChangeNotification changeNotification = null;
        ByteBuffer byteBuffer = null;
        try {
            try {
                // A null region, a null mapped buffer or an ErrnoException all yield null, which
                // onChangeWithKey turns into UNKNOWN_ERROR. Any other throwable is rethrown after
                // the cleanup in the outer catch.
                if (sharedMemory == null) {
                    RsLogger.error(TAG, "sharedMemory is null");
                    if (sharedMemory == null) {
                        return null;
                    }
                    if (byteBuffer != null) {
                        sharedMemory.unmap(byteBuffer);
                    }
                    sharedMemory.close();
                    return null;
                }
                byteBuffer = sharedMemory.mapReadOnly();
                if (byteBuffer == null) {
                    RsLogger.error(TAG, "byteBuffer is null");
                    if (sharedMemory == null) {
                        return null;
                    }
                    if (byteBuffer != null) {
                        sharedMemory.unmap(byteBuffer);
                    }
                    sharedMemory.close();
                    return null;
                }
                // The lists are read back to back from the same buffer, so this read order fixes
                // which list becomes each ChangeNotification constructor argument.
                List<Entry> readEntryList = SharedMemoryHelper.readEntryList(byteBuffer);
                List<Entry> readEntryList2 = SharedMemoryHelper.readEntryList(byteBuffer);
                List<Entry> readEntryList3 = SharedMemoryHelper.readEntryList(byteBuffer);
                changeNotification = new ChangeNotification(readEntryList, readEntryList2, readEntryList3);
                if (sharedMemory != null) {
                    if (byteBuffer != null) {
                        sharedMemory.unmap(byteBuffer);
                    }
                    sharedMemory.close();
                }
                return changeNotification;
            } catch (ErrnoException e) {
                RsLogger.error(TAG, "readFromSharedMemory: " + e.getMessage());
                if (sharedMemory == null) {
                    return null;
                }
                if (byteBuffer != null) {
                    sharedMemory.unmap(byteBuffer);
                }
                sharedMemory.close();
                return null;
            }
        } catch (Throwable th) {
            if (sharedMemory != null) {
                if (byteBuffer != null) {
                    sharedMemory.unmap(byteBuffer);
                }
                sharedMemory.close();
            }
            throw th;
        }
    }

    @Override
    public int onChangeWithKey(String str, ChangeNotification changeNotification) {
        if (this.observer == null || changeNotification == null) {
            return KvStoreErrorCode.UNKNOWN_ERROR.getErrorCode();
        }
        // A null or empty key leaves whatever device id the notification already carries
        // untouched.
        if (!TextUtils.isEmpty(str)) {
            changeNotification.setDeviceId(str);
        }
        // The observer runs inline, so the status reaches the sender only after onChange returns,
        // and an exception it throws propagates instead of a status.
        this.observer.onChange(changeNotification);
        return KvStoreErrorCode.SUCCESS.getErrorCode();
    }

    @Override
    public int onChangeSharedMemoryWithKey(String str, SharedMemory sharedMemory) {
        return onChangeWithKey(str, readFromSharedMemory(sharedMemory));
    }

    @Override
    public int onChange(ChangeNotification changeNotification) {
        return onChangeWithKey((String) null, changeNotification);
    }

    @Override
    public int onChangeSharedMemory(SharedMemory sharedMemory) {
        RsLogger.debug(TAG, "onChangeSm");
        return onChangeSharedMemoryWithKey((String) null, sharedMemory);
    }
}
