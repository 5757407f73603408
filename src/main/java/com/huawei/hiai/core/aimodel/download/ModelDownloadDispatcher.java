/*
 * A singleton that queues model downloads and posts them one at a time to HandlerThreadUtil.
 * Foreground requests, the ones given a viewer listener, run before background ones. download
 * rejects resource ids already queued, wraps each request in a ModelDownloadListenerWrapper, and
 * starts the queue when nothing is running. Each success or error calls downloadNext to start the
 * next request. Foreground wrappers post progress, task-change and completion messages to a
 * main-thread handler that passes them to handleDownloadCallBack, with mDownloadingIndex and the
 * foreground queue size giving "task N of M". The counters reset when the foreground queue
 * empties, and all state and the id set reset when both queues are empty.
 */
package com.huawei.hiai.core.aimodel.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.HandlerThreadUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * model下载分发类
 */
public class ModelDownloadDispatcher extends BaseDownloadDispatcher {
    private static final String TAG = ModelDownloadDispatcher.class.getSimpleName();

    private static final int RESET_TYPE_FOREGROUND = 0;
    private static final int RESET_TYPE_ALL = 1;

    /**
     * Counts failed foreground downloads since the last foreground reset. It is sent as the second
     * argument of the completion message.
     */
    private AtomicInteger mFailedSize = new AtomicInteger(0);

    /**
     * Replaced on every download call. Each request keeps its own wrapper, so this field holds
     * only the most recent one.
     */
    private ModelDownloadListenerWrapper mListenerWrapper;

    /**
     * 当前正在下载第几个，不包括后台下载
     */
    private AtomicInteger mDownloadingIndex = new AtomicInteger(0);

    /**
     * 前台下载队列
     */
    private ModelDownloadQueue mForegroundQueue = new ModelDownloadQueue();

    /**
     * 该下载队列中的资源Id集合
     */
    private Set<String> mQueueResIds = new HashSet<>();

    /**
     * 后台下载队列
     */
    private ModelDownloadQueue mBackgroundQueue = new ModelDownloadQueue();

    /**
     * 从下载队列中取出下一个资源并开始下载，前台队列优先
     */
    private void downloadNext() {
        HiAILog.d(TAG, "download next");

        if (mForegroundQueue == null || mBackgroundQueue == null) {
            HiAILog.d(TAG, "DownloadQueue is null");
            return;
        }

        // The foreground queue is always tried first; background requests run only when it is
        // empty.
        ModelDownloadRequest downloadRequest = mForegroundQueue.poll();
        if (downloadRequest == null) {  // 前台不存在下载任务
            HiAILog.d(TAG, "foreground download finished");
            // The foreground batch is done, so the index and failure count restart at 0 before any
            // background work.
            resetState(RESET_TYPE_FOREGROUND);
            downloadRequest = mBackgroundQueue.poll();
            if (downloadRequest == null) {  // 后台不存在下载任务
                HiAILog.d(TAG, "download finished");
                resetState(RESET_TYPE_ALL);
                return;
            }
        } else {
            // Counts foreground tasks started; while the second of three runs it is 2.
            mDownloadingIndex.getAndIncrement();

            IDownloadDispatcherListener listener = downloadRequest.getDownloadListener();
            // Only a wrapper can report task changes. Any other listener type is logged, and the
            // polled request is not posted and isDownloadingState is not set.
            if (listener instanceof ModelDownloadListenerWrapper) {
                ((ModelDownloadListenerWrapper) listener).onDownloadRequestAdd();
            } else {
                HiAILog.e(TAG, "it's not instanceof ModelDownloadListenerWrapper");
                return;
            }
        }
        // Set before posting, so a download call that arrives meanwhile only enqueues and does not
        // start a second request.
        isDownloadingState = true;
        HandlerThreadUtil.getInstance().post(downloadRequest);
    }

    public static final ModelDownloadDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private int getTaskTotal() {
        // 队列中包含正在下载的任务
        return mForegroundQueue.size() + mDownloadingIndex.get();
    }

    private static class SingletonHolder {
        private static final ModelDownloadDispatcher INSTANCE = new ModelDownloadDispatcher();
    }

    private void resetState(int resetType) {
        switch (resetType) {
            case RESET_TYPE_ALL:
                resetDownloadState();
                // Clears the duplicate guard so earlier resource ids can be queued again.
                if (mQueueResIds != null) {
                    mQueueResIds.clear();
                } else {
                    HiAILog.d(TAG, "mQueueResIds is null");
                }
                break;
            case RESET_TYPE_FOREGROUND:
                mDownloadingIndex = new AtomicInteger(0);
                mFailedSize = new AtomicInteger(0);
                break;
            default:
                HiAILog.d(TAG, "unexpected type");
                break;
        }
    }

    public void download(ModelResourceInfo resourceDownloadRequest, IDownloadViewerListener listener) {
        if (resourceDownloadRequest == null) {
            HiAILog.d(TAG, "resourceDownloadRequest is null");
            return;
        }

        // Set.add returns false for an id already present, so a duplicate is dropped with only a
        // log.
        if (mQueueResIds != null && !mQueueResIds.add(resourceDownloadRequest.getResourceId())) {
            HiAILog.d(TAG, "model file is already in the queue");
            return;
        }

        mListenerWrapper = new ModelDownloadListenerWrapper();

        // Only foreground wrappers get a main-thread handler. Background wrappers have none, so
        // their messages are dropped and their completion goes straight to downloadNext.
        if (listener != null) { // 前台下载
            HiAILog.i(TAG, "set new download lister");
            mListenerWrapper.setDownloadListener(listener);
            ModelDownloadRequest modelDownloadRequest = new ModelDownloadRequest(resourceDownloadRequest,
                mListenerWrapper);
            mForegroundQueue.offer(modelDownloadRequest);
            // Reports the larger task total to the UI; a notice is sent only when the total
            // exceeds 1.
            mListenerWrapper.onDownloadRequestAdd();
        } else {  // 后台下载
            ModelDownloadRequest modelDownloadRequest = new ModelDownloadRequest(resourceDownloadRequest,
                mListenerWrapper);
            mBackgroundQueue.offer(modelDownloadRequest);
        }

        // While a download runs, the new request just waits; its turn comes from a wrapper's
        // onSuccess or onError.
        if (!isDownloadingState) {
            downloadNext();
        }
    }

    public final class ModelDownloadListenerWrapper implements IDownloadDispatcherListener {
        private IDownloadViewerListener mDelegate;
        private Handler mUpdateHandler;

        /**
         * If foreground work is still queued, announces the switch to index+1; otherwise sends
         * completion with the failure count. Either way it then starts the next request. For
         * example, index 1 with 2 queued sends DOWNLOAD_CHANGED with 3 and 2.
         */
        private void onCompleteInternal() {
            int queueSize = 0;
            if (mForegroundQueue != null) {
                queueSize = mForegroundQueue.size();
            }
            HiAILog.d(TAG,
                "mDownloadingIndex: " + mDownloadingIndex + " | queueSize: " + queueSize);
            int listenerTaskTotal = mDownloadingIndex.get() + queueSize;
            if (queueSize > 0) {
                sendMessage(MSG_ON_DOWNLOAD_CHANGED, listenerTaskTotal, mDownloadingIndex.get() + 1);
            } else {
                sendMessage(MSG_ON_COMPLETE, listenerTaskTotal, mFailedSize.get());
            }
            downloadNext();
        }

        /**
         * messageId becomes Message.what, and the next two values become arg1 and arg2.
         */
        private void sendMessage(int messageId, int what, int arg1) {
            if (mUpdateHandler == null) {
                HiAILog.i(TAG, "mUpdateHandler is null");
                return;
            }
            mUpdateHandler.obtainMessage(messageId, what, arg1).sendToTarget();
        }

        void onDownloadRequestAdd() {
            int queueSize = 0;
            if (mForegroundQueue != null) {
                queueSize = mForegroundQueue.size();
            }
            HiAILog.d(TAG, "mDownloadingIndex: " + mDownloadingIndex + " | queueSize: " + queueSize);

            int listenerTaskTotal = mDownloadingIndex.get() + queueSize;
            // A lone task gets no task-change notice.
            if (listenerTaskTotal > 1) {
                sendMessage(MSG_ON_DOWNLOAD_CHANGED, listenerTaskTotal, mDownloadingIndex.get());
            }
        }

        @Override
        public void onError(int errorCode) {
            HiAILog.d(TAG, "onError errorCode: " + errorCode);
            // Only foreground wrappers count failures and report completion; a background error
            // just moves the queue on.
            if (mUpdateHandler != null) {
                mFailedSize.incrementAndGet();
                onCompleteInternal();
            } else {
                HiAILog.d(TAG, "background error code " + errorCode);
                downloadNext();
            }
        }

        @Override
        public void onProgress(int progressValue) {
            sendMessage(MSG_ON_PROGRESS, progressValue, 0);
        }

        @Override
        public void onSuccess() {
            HiAILog.d(TAG, "onSuccess");
            if (mUpdateHandler != null) {
                onCompleteInternal();
            } else {
                HiAILog.d(TAG, "background on Success");
                downloadNext();
            }
        }

        void setDownloadListener(IDownloadViewerListener listener) {
            mDelegate = listener;
            // Messages are handled on the main thread. The task total is computed when the message
            // is handled, not when it was sent.
            mUpdateHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (mDelegate == null) {
                        HiAILog.e(TAG, "mDelegate is null");
                        return;
                    }
                    IDownloadViewerListener tempListener = mDelegate;
                    handleDownloadCallBack(msg, tempListener, getTaskTotal(), mDownloadingIndex.get());
                }
            };
        }
    }
}
