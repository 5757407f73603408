/*
 * A thread-safe first-in, first-out holder for download Runnables. Every method synchronizes on
 * the instance, and offer refuses null with a logged error and false rather than queuing it.
 */
package com.huawei.hiai.core.aimodel.download;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.LinkedList;
import java.util.Queue;

public class PluginDownloadRunnableQueue {
    private static final String TAG = PluginDownloadRunnableQueue.class.getSimpleName();
    private Queue<Runnable> mDownloadQueue = new LinkedList<>();

    public synchronized boolean offer(Runnable runnable) {
        if (runnable == null) {
            HiAILog.e(TAG, "downloadRequest is null");
            return false;
        } else {
            return mDownloadQueue.offer(runnable);
        }
    }

    public synchronized Runnable poll() {
        // Returns null when nothing is queued.
        return mDownloadQueue.poll();
    }

    public synchronized int size() {
        return mDownloadQueue.size();
    }
}
