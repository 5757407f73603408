/*
 * Runs resource package downloads through a singleton that feeds foreground requests, one at a
 * time, to a single worker thread, while background requests go to a shared handler thread. Each
 * request reports back through a listener wrapper. For foreground requests, the wrapper counts
 * started and failed tasks in counters the whole dispatcher shares. Callbacks are posted to a
 * main-looper handler, and the reported batch total is always the number still waiting in
 * blockingQueue plus the number started. When a request ends and nothing is left waiting, the
 * wrapper posts a completion report, resets both counters and resets the inherited download state.
 */
package com.huawei.hiai.core.aimodel.download;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.HandlerThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ResPackageDownloadDispatcher extends BaseDownloadDispatcher {
    private static final String TAG = "ResPackageDownloadDispatcher";

    /**
     * Core and maximum pool size are both one, so queued requests run strictly one after another
     * in the order they were submitted.
     */
    private static final int POOL_SIZE = 1;

    private Handler mUpdateHandler;

    /**
     * Counts foreground failures since the last completion report; reportComplete replaces it with
     * a fresh zero counter.
     */
    private AtomicInteger mFailedSize = new AtomicInteger(0);

    /**
     * The executor's work queue, with no capacity given. Its size is only the requests still
     * waiting, not the one currently running.
     */
    private LinkedBlockingQueue blockingQueue = new LinkedBlockingQueue();

    /**
     * Foreground requests that have started since the last reset; adding blockingQueue.size()
     * gives the batch total shown to listeners.
     */
    private AtomicInteger currentTaskNumber = new AtomicInteger(0);

    /**
     * A rejected request is dropped without running, so no listener callback ever fires for it;
     * the override only adds a log line.
     */
    private ExecutorService singleThreadExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L,
            TimeUnit.MILLISECONDS, blockingQueue, Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    super.rejectedExecution(r, executor);
                    HiAILog.e(TAG, "singleThreadExecutor is shutdown or blockingQueue is full");
                }
            });

    private ResPackageDownloadDispatcher() {

    }

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily,
     * and class initialization rules keep it to one instance.
     */
    public static final ResPackageDownloadDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the foreground path calls this, so the handler can still be null after background
     * downloads. The wrapper posts to it only when a viewer listener is set, which happens only in
     * executeDownload.
     */
    private void setUpdateHandler() {
        if (mUpdateHandler == null) {
            HiAILog.i(TAG, "create main handler by mainLooper");
            mUpdateHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Callbacks from a request back to the dispatcher: onDoNext when the request starts,
     * onProgress while downloading, and onSuccess or onError when it ends.
     */
    public interface IResDispatcherListener {

        void onSuccess();

        void onError(int state);

        void onProgress(int progress);

        void onDoNext();
    }

    /**
     * A null viewer listener still queues the download, but the wrapper then skips all counting
     * and UI reporting.
     */
    public void executeDownload(ResDetail resDetail, int downloadType, IDownloadViewerListener downloadViewerListener) {
        HiAILog.i(TAG, "start execute Download");

        if (singleThreadExecutor == null) {
            HiAILog.e(TAG, "singleThreadExecutor is null");
            return;
        }
        setUpdateHandler();
        ResPackageDownloadListenerWrapper resPackageDownloadListenerWrapper = new ResPackageDownloadListenerWrapper();
        if (downloadViewerListener != null) {
            resPackageDownloadListenerWrapper.setDownloadViewerListener(downloadViewerListener);
        }
        ResPackageDownloadRequest resPackageDownloadRequest =
                new ResPackageDownloadRequest(resPackageDownloadListenerWrapper, resDetail, downloadType);
        singleThreadExecutor.execute(resPackageDownloadRequest);
    }

    /**
     * Runs on HandlerThreadUtil's thread instead of the executor, so the request never enters
     * blockingQueue, and its wrapper has no viewer listener.
     */
    public void executeDownloadBackground(ResDetail resDetail, int downloadType) {
        ResPackageDownloadListenerWrapper resPackageDownloadListenerWrapper = new ResPackageDownloadListenerWrapper();
        ResPackageDownloadRequest resPackageDownloadRequest =
                new ResPackageDownloadRequest(resPackageDownloadListenerWrapper, resDetail, downloadType);
        HandlerThreadUtil.getInstance().post(resPackageDownloadRequest);
    }

    private static class SingletonHolder {
        private static final ResPackageDownloadDispatcher INSTANCE = new ResPackageDownloadDispatcher();
    }

    /**
     * A non-static inner class, so each wrapper reads and updates the dispatcher's shared counters
     * and inherited state.
     */
    public final class ResPackageDownloadListenerWrapper implements IResDispatcherListener {
        IDownloadViewerListener downloadViewerListener;

        @Override
        public void onDoNext() {
            isUnzipOrInstalling = false;
            isDownloadingState = true;
            if (downloadViewerListener != null) {
                // The counter is incremented before the total is computed. With a single request,
                // the queue holds 0 and the counter 1, giving a total of 1, so nothing is
                // reported.
                currentTaskNumber.incrementAndGet();
                if (blockingQueue.size() + currentTaskNumber.get() <= 1) {
                    HiAILog.i(TAG, "one file download,no need display number");
                    return;
                }
                mUpdateHandler.post(() -> reportDownloadChanged());
            }
        }

        /**
         * Runs later on the main thread, so the counts it reads may have moved on since it was
         * posted. mListener takes precedence over the viewer listener.
         */
        private void reportDownloadChanged() {
            if (mListener != null) {
                mListener.onDownloadChanged(blockingQueue.size() + currentTaskNumber.get(), currentTaskNumber.get());
            } else {
                downloadViewerListener.onDownloadChanged(blockingQueue.size() + currentTaskNumber.get(),
                        currentTaskNumber.get());
            }
        }

        @Override
        public void onError(int state) {
            if (downloadViewerListener != null) {
                // Only foreground failures are counted.
                mFailedSize.incrementAndGet();
            }
            handleDownloadComplete();
        }

        @Override
        public void onProgress(int progress) {
            HiAILog.i(TAG, "download onProgress is " + progress);
            if (downloadViewerListener != null) {
                // At progress 100 the download has ended and the inherited unzip/install state is
                // set, using the current total and started count.
                if (progress == 100) {
                    setUnzipOrInstalling(blockingQueue.size() + currentTaskNumber.get(), currentTaskNumber.get());
                }
                mUpdateHandler.post(() -> reportProgress(progress));
            }
        }

        private void reportProgress(int progress) {
            if (mListener != null) {
                HiAILog.i(TAG, "mListener onProgress called");
                mListener.onProgress(progress, blockingQueue.size() + currentTaskNumber.get(), currentTaskNumber.get());
            } else {
                downloadViewerListener.onProgress(progress, blockingQueue.size() + currentTaskNumber.get(),
                        currentTaskNumber.get());
            }
        }

        @Override
        public void onSuccess() {
            HiAILog.i(TAG, "download success is " + currentTaskNumber + "task");
            handleDownloadComplete();
        }

        /**
         * The viewer listener is always notified, and mListener is also notified when set. The
         * counters are replaced with fresh objects afterwards, so the next batch starts at zero.
         */
        private void reportComplete() {
            if (mListener != null) {
                mListener.onComplete(blockingQueue.size() + currentTaskNumber.get(), mFailedSize.get());
            }
            downloadViewerListener.onComplete(blockingQueue.size() + currentTaskNumber.get(), mFailedSize.get());
            mFailedSize = new AtomicInteger(0);
            currentTaskNumber = new AtomicInteger(0);
        }

        private void handleDownloadComplete() {
            // With a single worker, an empty queue means this request was the last of the batch.
            // For example, with three requests, the first two completions see waiting work and do
            // nothing; the third posts onComplete(3, failures).
            if (blockingQueue.isEmpty()) {
                if (downloadViewerListener != null) {
                    HiAILog.i(TAG, "foreground download finished,onError mFailedSize: " + mFailedSize.get());
                    mUpdateHandler.post(() -> reportComplete());
                }
                // Runs for background requests too, since it sits outside the viewer listener
                // check.
                resetDownloadState();
            }
        }

        void setDownloadViewerListener(IDownloadViewerListener downloadViewerListener) {
            HiAILog.i(TAG, "set Download Viewer Listener");
            this.downloadViewerListener = downloadViewerListener;
        }
    }
}
