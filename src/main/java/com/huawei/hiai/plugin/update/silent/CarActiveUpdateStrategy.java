/*
 * Singleton strategy that queues plugin batch downloads and runs them one at a time on the
 * HandlerThreadUtil thread. download checks permission through PluginResourceDownloader, moves the
 * pending OUC strategy from PluginManager2 onto the request, and posts a size query.
 * onResourceSizeQueried then either reports failure or queues a PluginBatchDownload. Each batch
 * gets runNextDownload as its completion callback, so the queue drains by chaining. When the queue
 * is empty the strategy clears notifications and resets the mobile-data preference and the OUC
 * strategy.
 */
package com.huawei.hiai.plugin.update.silent;

import com.huawei.hiai.core.aimodel.download.PluginBatchDownload;
import com.huawei.hiai.core.aimodel.download.PluginDownloadRunnableQueue;
import com.huawei.hiai.core.aimodel.resourcedownload.DownloadStrategy;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.ui.notification.PluginNotificationManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * car active update strategy
 */
public class CarActiveUpdateStrategy extends DownloadStrategy {
    private static final String TAG = "v";

    private static CarActiveUpdateStrategy instance;

    /**
     * True from when a task is posted until runNextDownload finds the queue empty. It is volatile
     * because onResourceSizeQueried reads it without the lock.
     */
    private volatile boolean downloading;

    private PluginDownloadRunnableQueue downloadQueue;

    private CarActiveUpdateStrategy() {
        downloadQueue = new PluginDownloadRunnableQueue();
    }

    /**
     * return the instance of CarActiveUpdateStrategy
     *
     * @return CarActiveUpdateStrategy
     */
    public static synchronized CarActiveUpdateStrategy getInstance() {
        if (instance == null) {
            instance = new CarActiveUpdateStrategy();
        }
        return instance;
    }

    private void queryResourceSize(PluginResourceRequest request) {
        // The size comes back through the lambda rather than as a return value, and
        // onResourceSizeQueried continues from there.
        mResourceAgent.queryPluginResourceSize(request, size -> onResourceSizeQueried(request, size));
    }

    private void onResourceSizeQueried(PluginResourceRequest request, long requiredSpace) {
        // -11 is passed on unchanged as the failure code. Sizes other than -11 and 0 fall through
        // with no action.
        if (requiredSpace == -11) {
            PluginManager2.getInstance().broadcastRequestFail(request, (int) requiredSpace);
            return;
        }

        // Only a size of 0 queues a download.
        if (requiredSpace == 0) {
            PluginBatchDownload runnable = new PluginBatchDownload(request, this::runNextDownload);
            downloadQueue.offer(runnable);

            // The chain starts only when idle; a running chain reaches the new task through the
            // completion callback. Example: with one task running, a second task is offered and
            // waits until the first calls runNextDownload.
            if (!downloading) {
                HiAILog.i(TAG, "CarActiveUpdateUtil, prepare run downloading task");
                runNextDownload();
            } else {
                HiAILog.i(TAG, "CarActiveUpdateUtil, downloading task is running");
            }
        }
    }

    /**
     * run next download if there has other download task
     */
    private synchronized void runNextDownload() {
        // Synchronized so that concurrent callers take distinct tasks from the queue.
        Runnable nextTask = downloadQueue.poll();
        // An empty queue ends the chain. downloading goes false so the next queued request
        // restarts it, and the state for this run is reset.
        if (nextTask == null) {
            HiAILog.i(TAG, "notifications show finished");
            downloading = false;
            PluginNotificationManager.getInstance().unregisterAll();
            PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", false);

            PluginManager2.getInstance().resetOucDownloadStrategy();
            return;
        }

        HiAILog.i(TAG, "runNextNotifications not null");
        downloading = true;
        // The task calls runNextDownload when its install ends.
        HandlerThreadUtil.getInstance().post(nextTask);
    }

    public synchronized void download(PluginResourceRequest request) {
        String callerPkgName = request.getCallerInfo().getClientPackageName();

        if (!PluginResourceDownloader.getInstance().downloadPlugin(request, callerPkgName)) {
            HiAILog.e(TAG, "resourceDownload ie not allowed");
            return;
        }

        // The current OUC strategy is attached to this request and then reset, so it applies to
        // this request only.
        request.setOucStrategy(PluginManager2.getInstance().getOucDownloadStrategy());
        PluginManager2.getInstance().resetOucDownloadStrategy();

        List<PluginResourceInfo> resourceInfos = request.getPluginResourceInfoList();
        List<String> resourceIds = new ArrayList<>();
        resourceInfos.stream().forEach(info -> resourceIds.add(info.getResourceId()));

        // The size query runs on the handler thread instead of the caller's thread.
        HandlerThreadUtil.getInstance().post(() -> queryResourceSize(request));
    }
}
