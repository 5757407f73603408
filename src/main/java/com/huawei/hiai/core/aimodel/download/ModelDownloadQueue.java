/*
 * A FIFO of model download requests whose offer, poll and size are synchronized on the instance,
 * so calls from different threads do not interleave. A null request is refused with false rather
 * than stored.
 */
package com.huawei.hiai.core.aimodel.download;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * model下载队列
 */
public class ModelDownloadQueue {
    private static final String TAG = ModelDownloadQueue.class.getSimpleName();

    private Queue<ModelDownloadRequest> mDownloadQueue = new LinkedList<>();

    /**
     * @param downloadRequest
     * @return 是否成功添加
     */
    public synchronized boolean offer(ModelDownloadRequest downloadRequest) {
        if (downloadRequest == null) {
            HiAILog.e(TAG, "downloadRequest is null");
            return false;
        }
        return mDownloadQueue.offer(downloadRequest);
    }

    public synchronized ModelDownloadRequest poll() {
        // Returns null when empty, which downloadNext reads as that queue being finished.
        return mDownloadQueue.poll();
    }

    public synchronized int size() {
        return mDownloadQueue.size();
    }
}
