/*
 * Keeps one shared queue of plugin download requests and runs them one at a time. Foreground and
 * background requests are dropped if their resource id is already queued. Foreground requests get
 * a PluginDownloadCallbackWrapper, which sends progress and task-count messages to an
 * IDownloadViewerListener on the main thread. Each finished install or status callback calls
 * runNextTask, which polls the next request and posts it. When the queue is empty, runNextTask
 * resets the counters, the id set and the downloading flag. The public entry points and
 * runNextTask are synchronized on the single instance, so enqueueing and advancing do not
 * interleave.
 */
package com.huawei.hiai.core.aimodel.download.watch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.download.BaseDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.PluginDownloadRequest;
import com.huawei.hiai.core.aimodel.download.PluginDownloadRunnableQueue;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * plugin download dispatcher
 *
 */
public class WatchPluginDownloadDispatcher extends BaseDownloadDispatcher {
    private static final String TAG = "WatchPluginDownloadDispatcher";

    /**
     * onDownloadRequestAdd sends a count update only when more than this many tasks exist, so a
     * lone download gets no task-count message from it.
     */
    private static final int THRESHOLD = 1;

    /**
     * failed plugin download task size
     */
    private AtomicInteger mFailedSize = new AtomicInteger(0);

    /**
     * downloading task index
     */
    private AtomicInteger mDownloadingIndex = new AtomicInteger(0);

    /**
     * Holds both foreground and background requests; runNextTask is the only place that takes
     * requests out of it.
     */
    private PluginDownloadRunnableQueue mRunnableQueue = new PluginDownloadRunnableQueue();

    /**
     * resource ids already in the download queue, so that a plugin is not
     * downloaded twice.
     */
    private Set<String> mQueueResIds = new HashSet<>();

    /**
     * Private so the only instance is the one built by InstanceHolder.
     */
    private WatchPluginDownloadDispatcher() {
    }

    /**
     * get instance of WatchPluginDownloadDispatcher
     *
     * @return instance of WatchPluginDownloadDispatcher
     */
    public static WatchPluginDownloadDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the instance
     * is created lazily.
     */
    private static final class InstanceHolder {
        private static final WatchPluginDownloadDispatcher INSTANCE = new WatchPluginDownloadDispatcher();
    }

    /**
     * background download plugin in a thread chain
     *
     * @param pluginResourceRequest plugin download request
     */
    public synchronized void downloadPluginBackground(PluginResourceRequest pluginResourceRequest) {
        HiAILog.i(TAG, "downloadPluginBackground called");
        if (pluginResourceRequest == null) {
            HiAILog.e(TAG, "downloadPluginBackground, invalid pluginResourceRequest");
            return;
        }
        List<PluginResourceInfo> pluginResourceInfoList = pluginResourceRequest.getPluginResourceInfoList();
        if (pluginResourceInfoList == null || pluginResourceInfoList.isEmpty()) {
            HiAILog.e(TAG, "downloadPluginBackground, invalid pluginResourceInfoList");
            return;
        }
        // Each entry is deduplicated and queued on its own, so one request can start several
        // chained downloads.
        pluginResourceInfoList.stream().forEach(info -> this.enqueueBackgroundDownload(info));
    }

    private void enqueueBackgroundDownload(PluginResourceInfo downloadInfo) {
        // Set.add returns false for an id already present, and only resetState clears the set
        // after the whole queue drains. A plugin requested again while any download in the chain
        // is still pending is therefore ignored.
        if (mQueueResIds != null && !mQueueResIds.add(downloadInfo.getResourceId())) {
            HiAILog.d(TAG, "downloadPluginBackground, this plugin is already in the queue");
            return;
        }
        backgroundDispatchDownloadTask(downloadInfo);
    }

    /**
     * foreground download plugin in a thread chain
     *
     * @param pluginResourceRequest plugin download request
     * @param listener downloadListener
     */
    public synchronized void downloadPluginForeground(PluginResourceRequest pluginResourceRequest,
                                                                        IDownloadViewerListener listener) {
        HiAILog.i(TAG, "downloadForegroundPlugin called");
        if (pluginResourceRequest == null || listener == null) {
            HiAILog.e(TAG, "downloadForegroundPlugin, invalid pluginResourceRequest or downloadViewerListener");
            return;
        }

        List<PluginResourceInfo> pluginResourceInfoList = pluginResourceRequest.getPluginResourceInfoList();
        if (pluginResourceInfoList == null || pluginResourceInfoList.isEmpty()) {
            HiAILog.e(TAG, "downloadForegroundPlugin, invalid pluginResourceInfoList");
            return;
        }
        pluginResourceInfoList.stream().forEach(info -> this.enqueueForegroundDownload(listener, info));
    }

    private void enqueueForegroundDownload(IDownloadViewerListener listener, PluginResourceInfo downloadInfo) {
        if (mQueueResIds != null && !mQueueResIds.add(downloadInfo.getResourceId())) {
            HiAILog.d(TAG, "downloadPluginForeground, this plugin is already in the queue");
            return;
        }
        // A new wrapper is made per plugin, each holding its own main-thread Handler tied to this
        // listener.
        PluginDownloadCallbackWrapper pluginDownloadCallbackWrapper = new PluginDownloadCallbackWrapper(listener);
        // The install callback here only logs, so for foreground work the chain advances through
        // the wrapper's onStatus instead.
        PluginDownloadRequest downloadRequest = new PluginDownloadRequest(downloadInfo, (installResult)-> {
            HiAILog.i(TAG, "downloadPluginForeground, install result:" + installResult);
        }, pluginDownloadCallbackWrapper);
        mRunnableQueue.offer(downloadRequest);
        // Called after offer so the new request is counted. For example, with index 1 and the
        // queue now 1, the total of 2 is above THRESHOLD, and listeners see total 2, index 1.
        pluginDownloadCallbackWrapper.onDownloadRequestAdd();
        // If nothing is running, the chain is started here; otherwise the request waits for the
        // running one to call runNextTask.
        if (!isDownloadingState) {
            HiAILog.i(TAG, "downloadPluginForeground, mIsStateRunning false");
            runNextTask();
        } else {
            HiAILog.i(TAG,"downloadPluginForeground, mIsStateRunning true");
        }
    }

    private void backgroundDispatchDownloadTask(PluginResourceInfo downloadInfo) {
        // Background requests pass a null download callback, so they report no progress; the
        // install result alone moves the chain forward.
        PluginDownloadRequest downloadRequest= new PluginDownloadRequest(downloadInfo, (int installResult) -> {
            this.onBackgroundInstallResult(installResult);
        }, null);
        mRunnableQueue.offer(downloadRequest);
        if (!isDownloadingState) {
            HiAILog.i(TAG, "backgroundDispatchDownloadTask, mIsStateRunning false");
            runNextTask();
        } else {
            HiAILog.i(TAG, "backgroundDispatchDownloadTask, mIsStateRunning true");
        }
    }

    private void onBackgroundInstallResult(int downloadResult) {
        HiAILog.i(TAG, "backgroundDispatchDownloadTask, install result:" + downloadResult);
        runNextTask();
    }

    private int getTaskTotal() {
        // The tasks still queued plus the foreground tasks already started, e.g. 2 queued + 3
        // started = 5.
        return mRunnableQueue.size() + mDownloadingIndex.get();
    }

    private void resetState() {
        // Fresh counter objects replace the old ones, and the handler reads these fields when it
        // handles a message, so later messages see the zeroed values.
        mDownloadingIndex = new AtomicInteger(0);
        mFailedSize = new AtomicInteger(0);
        isDownloadingState = false;
        mQueueResIds.clear();
        resetDownloadState();
    }

    private synchronized void runNextTask() {
        Runnable runnable = mRunnableQueue.poll();
        // onComplete, end download
        if (!(runnable instanceof PluginDownloadRequest)) {
            HiAILog.i(TAG, "runNextTask, all plugins download finished");
            resetState();
            // Once the queue is drained, the isMobileDataNetwork preference is stored as false.
            PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", false);
            return;
        }
        PluginDownloadRequest pluginDownloadRequest = (PluginDownloadRequest) runnable;
        IPluginDownloadCallback iPluginDownloadCallback = pluginDownloadRequest.getPluginDownloadCallback();
        // runnable is called when foreground, update mDownloadingIndex when run next task
        if (iPluginDownloadCallback instanceof PluginDownloadCallbackWrapper) {
            HiAILog.i(TAG, "runNextTask, run next task foreground");
            // The index is raised before the wrapper recounts. For example, when the first request
            // of two starts, the queue is 1 and the index 1, giving total 2 and index 1.
            mDownloadingIndex.getAndIncrement();
            ((PluginDownloadCallbackWrapper) iPluginDownloadCallback).onDownloadRequestAdd();
        } else {
            HiAILog.i(TAG, "runNextTask, run next task background");
        }
        // Set before posting, so requests enqueued meanwhile only join the queue instead of
        // starting a second run.
        isDownloadingState = true;
        HandlerThreadUtil.getInstance().post(runnable);
    }

    /**
     * Bridges plugin download callbacks to the viewer listener through main-thread messages and
     * advances the queue on success or failure.
     */
    private final class PluginDownloadCallbackWrapper implements IPluginDownloadCallback {
        private IDownloadViewerListener mDownloadViewerListener;

        private Handler mUpdateHandler;

        PluginDownloadCallbackWrapper() {
            initUpdateHandler();
        }

        PluginDownloadCallbackWrapper(IDownloadViewerListener downloadViewerListener) {
            this();
            this.mDownloadViewerListener = downloadViewerListener;
        }

        void onDownloadRequestAdd() {
            int queueSize = 0;
            if (mRunnableQueue != null) {
                queueSize = mRunnableQueue.size();
            }
            HiAILog.d(TAG, "mDownloadingIndex:"
                    + mDownloadingIndex + ", download queue size:" + queueSize);
            int taskTotal = mDownloadingIndex.get() + queueSize;
            if (taskTotal > THRESHOLD) {
                // update the task total and the downloading index
                sendMessage(3, taskTotal, mDownloadingIndex.get());
            }
        }

        public void initUpdateHandler() {
            HiAILog.i(TAG, "initUpdateHandler called");
            // Binding to the main looper makes listener callbacks arrive on the UI thread whatever
            // thread sends the messages.
            mUpdateHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (mDownloadViewerListener == null) {
                        HiAILog.e(TAG, "invalid mDownloadViewerListener");
                        return;
                    }
                    // Passes the live total and index read at handling time, alongside the
                    // message's own arguments, to the inherited handleDownloadCallBack.
                    handleDownloadCallBack(msg, mDownloadViewerListener,
                            getTaskTotal(), mDownloadingIndex.get());
                }
            };
        }

        @Override
        public void onStatus(int status) {
            switch (status) {
                // install started
                case 2:
                    HiAILog.i(TAG, "onStatus, start install plugin:" + status);
                    break;
                // download or install failed
                case 3:
                case 5:
                    HiAILog.i(TAG, "onStatus, plugin download or install error, status:" + status);
                    // Status 3 and 5 count as failures for the failed total that is reported once
                    // the queue empties; status 4 advances without counting one.
                    if (mUpdateHandler != null) {
                        mFailedSize.incrementAndGet();
                        onCompleteInternal();
                    } else {
                        HiAILog.i(TAG, "background download, error code:" + status);
                        runNextTask();
                    }
                    break;
                // download succeeded
                case 4:
                    HiAILog.d(TAG, "onStatus, download success");
                    if (mUpdateHandler != null) {
                        onCompleteInternal();
                    } else {
                        HiAILog.d(TAG, "background download, on Success");
                        runNextTask();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress(int progress) {
            // Sends message what 1 with the progress as arg1 and arg2 fixed at 0.
            sendMessage(1, progress, 0);
        }

        private void onCompleteInternal() {
            int queueSize = 0;
            if (mRunnableQueue != null) {
                queueSize = mRunnableQueue.size();
            }
            HiAILog.i(TAG, "mDownloadingIndex: " + mDownloadingIndex + ", mRunnableQueue size: " + queueSize);
            int taskTotal = mDownloadingIndex.get() + queueSize;
            // While tasks remain, the what-3 message reports the index plus 1. For example, index
            // 2 and 1 queued give total 3 and position 3. When nothing is queued, what 2 carries
            // the total and the failed count.
            if (queueSize > 0) {
                sendMessage(3, taskTotal, mDownloadingIndex.get() + 1);
            } else {
                // all tasks done, report the failed count
                sendMessage(2, taskTotal, mFailedSize.get());
            }
            // Runs after the message is queued, so the listener learns the outcome before the next
            // task starts.
            runNextTask();
        }

        private void sendMessage(int msgWhat, int ttv, int downloadedCount) {
            if (mUpdateHandler == null) {
                HiAILog.e(TAG, "mUpdateHandler is null:sendMessage()");
            } else {
                mUpdateHandler.obtainMessage(msgWhat, ttv, downloadedCount).sendToTarget();
            }
        }
    }
}
