/*
 * Runs plugin download requests one at a time. Each request, single or batched, becomes a
 * PluginDownloadRequest placed in mRunnableQueue, and runNextTask posts one task to
 * HandlerThreadUtil. A task's completion callback calls runNextTask again, so the next queued task
 * starts only after the previous one reports a result. An empty poll clears isStateRunning and
 * does the session cleanup. With silent config disabled, every plugin is queued on its own; with
 * it enabled, the list is split by cumulative size into a batch within the max cache size and a
 * batch of the rest. Foreground requests first show a notification on mExecutionService and attach
 * a NotificationCallback.
 */
package com.huawei.hiai.core.aimodel.download;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginInstallManager;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.ui.notification.CancelReceiver;
import com.huawei.hiai.ui.notification.DownloadChannelNotifier;
import com.huawei.hiai.ui.notification.DownloadNotification;
import com.huawei.hiai.ui.notification.DownloadPluginNotification;
import com.huawei.hiai.ui.notification.NotificationInfo;
import com.huawei.hiai.ui.notification.PluginNotificationManager;
import com.huawei.hiai.ui.notification.ResourcePluginNotification;
import com.huawei.hiai.ui.notification.callback.NotificationCallback;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginDownloadDispatcher {
    private static final String TAG = PluginDownloadDispatcher.class.getSimpleName();
    private final Context mContext;

    /**
     * Read in dispatcherDownloadTask and written in runNextTask, both under the lock.
     */
    private volatile boolean isStateRunning;

    /**
     * A single thread, so foreground notifications are built and their tasks queued in submission
     * order.
     */
    private ExecutorService mExecutionService = Executors.newSingleThreadExecutor();

    private PluginDownloadRunnableQueue mRunnableQueue;

    private CancelReceiver mCancelReceiver;

    private PluginDownloadDispatcher() {
        mRunnableQueue = new PluginDownloadRunnableQueue();
        mContext = AppContextHolder.getAppContext();
    }

    /**
     * The result is only logged; success and failure alike move the queue on.
     */
    private void onSingleTaskResult(int result) {
        HiAILog.i(TAG, "dispatcherDownloadTask, install result:" + result);
        runNextTask();
    }

    private void onBatchTaskResult(int result) {
        HiAILog.i(TAG, "dispatcherDownloadTask, install result:" + result);
        runNextTask();
    }

    /**
     * Synchronised with runNextTask on the singleton, so the offer and the isStateRunning check
     * are consistent. A task is started here only when nothing is running; otherwise it waits for
     * the current task's completion callback.
     */
    private synchronized void dispatcherDownloadTask(PluginResourceInfo pluginResourceInfo, IPluginDownloadCallback pluginDownloadCallback) {
        Runnable downloadRequest = new PluginDownloadRequest(pluginResourceInfo,
                (int result) -> onSingleTaskResult(result), pluginDownloadCallback);
        mRunnableQueue.offer(downloadRequest);
        if (isStateRunning == false) {
            HiAILog.i(TAG, "dispatcherDownloadTask, prepare run downloading task");
            runNextTask();
        } else {
            HiAILog.i(TAG, "dispatcherDownloadTask, downloading task is running");
        }
    }

    private synchronized void dispatcherDownloadTask(List<PluginResourceInfo> pluginResourceInfos, IPluginDownloadCallback pluginDownloadCallback) {
        Runnable downloadRequest = new PluginDownloadRequest(pluginResourceInfos,
                (int result) -> onBatchTaskResult(result), pluginDownloadCallback);
        mRunnableQueue.offer(downloadRequest);
        if (isStateRunning == false) {
            HiAILog.i(TAG, "dispatcherDownloadTask, prepare run downloading task");
            runNextTask();
        } else {
            HiAILog.i(TAG, "dispatcherDownloadTask, downloading task is running");
        }
    }

    public static PluginDownloadDispatcher getInstance() {
        return PluginDownloadDispatcher.InstanceHolder.INSTANCE;
    }

    /**
     * Empty lists are skipped, so a split with nothing over size queues no task; the strategy is
     * set only on the first element.
     */
    private void dispatcherDownloadTaskForBatch(List<PluginResourceInfo> pluginInfoList, int oucStrategy) {
        if (pluginInfoList.size() > 0) {
            pluginInfoList.get(0).setOucStrategy(oucStrategy);
            dispatcherDownloadTask(pluginInfoList, null);
        }
    }

    private void dispatchWithStrategy(int oucStrategy, PluginResourceInfo pluginInfo) {
        pluginInfo.setOucStrategy(oucStrategy);
        dispatcherDownloadTask(pluginInfo, null);
    }

    private static final class InstanceHolder {
        private static final PluginDownloadDispatcher INSTANCE = new PluginDownloadDispatcher();

        private InstanceHolder() {
        }
    }

    /**
     * A blank plugin name skips the plugin with only a log: no notification is shown and no
     * download is queued.
     */
    private void startForegroundDownload(String clientAppName, PluginResourceInfo pluginResourceInfo) {
        String pluginName = pluginResourceInfo.getPluginName();
        if (TextUtils.isEmpty(pluginName)){
            HiAILog.e(TAG, "pluginName is empty");
            return;
        }
        registerCancelReceiver();
        // The receiver is registered on the caller's thread before the notification work is handed
        // to the executor.
        mExecutionService.execute(() -> showNotificationAndDownload(clientAppName,pluginResourceInfo,pluginName));
    }

    /**
     * One notification stands for the whole batch, built from the first plugin's id and name;
     * callers invoke this only for non-empty lists.
     */
    private void startBatchForegroundDownload(String clientAppName, List<PluginResourceInfo> pluginInfoList) {
        NotificationInfo info = new NotificationInfo();
        info.setText(clientAppName);
        info.setId(pluginInfoList.get(0).getPluginId());
        info.setCanceled(true);
        DownloadNotification notification = new DownloadPluginNotification(pluginInfoList.get(0), info);
        DownloadChannelNotifier.getInstance().showSummary();
        notification.showInitial();
        PluginNotificationManager.getInstance().register(pluginInfoList.get(0).getPluginName(),notification);
        dispatcherDownloadTask(pluginInfoList, new NotificationCallback(notification));
    }

    private void showNotificationAndDownload(String clientAppName, PluginResourceInfo pluginResourceInfo, String pluginName){
        NotificationInfo info = new NotificationInfo();
        info.setText(clientAppName);
        info.setId(pluginResourceInfo.getPluginId());
        info.setCanceled(true);
        DownloadNotification notification;
        // Updates get a ResourcePluginNotification, new installs a DownloadPluginNotification.
        if (pluginResourceInfo.isUpdate()) {
            notification = new ResourcePluginNotification(pluginResourceInfo, info);
        } else {
            notification = new DownloadPluginNotification(pluginResourceInfo, info);
        }
        DownloadChannelNotifier.getInstance().showSummary();
        notification.showInitial();
        // Registered by plugin name; unregisterAll in runNextTask drops every registration once
        // the queue drains.
        PluginNotificationManager.getInstance().register(pluginName, notification);
        dispatcherDownloadTask(pluginResourceInfo, new NotificationCallback(notification));
    }

    private void preHandleDispatch(String clientAppName, List<PluginResourceInfo> pluginInfoList){
        mExecutionService.execute(() ->  startBatchForegroundDownload(clientAppName, pluginInfoList));
    }
    /**
     * Registers at most one CancelReceiver for the notification action, accepting broadcasts only
     * from senders holding the given permission. Synchronised so concurrent callers cannot
     * register twice.
     */
    private synchronized void registerCancelReceiver(){
        if (mCancelReceiver != null){
            HiAILog.d(TAG,"The broadcast is already registered and cannot be registered repeatedly");
            return;
        }

        IntentFilter filter = new IntentFilter();
        mCancelReceiver = new CancelReceiver();
        filter.addAction("com.huawei.hiai.notification.action");
        mContext.registerReceiver(mCancelReceiver, filter, "com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT", null);
    }

    private synchronized void runNextTask() {
        // Obtain the next task after download for call.
        Runnable runnable = mRunnableQueue.poll();
        // An empty queue ends the session: the running flag is cleared, and notifications, the
        // cancel receiver, the mobile-data preference and the OUC strategy are reset before
        // PluginInstallManager is told the update finished.
        if (runnable == null) {
            HiAILog.d(TAG, "notifications show finished");
            // The current task queue is empty.
            isStateRunning = false;
            // The current task is complete.
            PluginNotificationManager.getInstance().unregisterAll();
            unRegisterCancelReceiver();
            PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", false);
            HiAILog.d(TAG, "runNextTask return");
            PluginManager2.getInstance().resetOucDownloadStrategy();
            PluginInstallManager.getInstance().onPluginUpdateFinished();
        } else {
            HiAILog.d(TAG, "runNextNotifications not null");
            isStateRunning = true;
            // The flag is set before posting, so a task offered meanwhile is queued rather than
            // started alongside.
            HandlerThreadUtil.getInstance().post(runnable);
        }
    }

    /**
     * Greedy split in list order: a resource joins the kept list while the running total stays
     * within getMaxCacheSize; otherwise it goes to the over-size list, yet later smaller ones may
     * still fit. For example, a limit of 100 and sizes 60, 50, 30 give kept 60 and 30 (total 90)
     * and over-size 50. The flag picks which list is returned.
     */
    private List<PluginResourceInfo> spilitBatch(PluginResourceRequest request, boolean isContainOverSize){
        List<PluginResourceInfo> filteredAppInfosList = new ArrayList<>();
        List<PluginResourceInfo> overSizeAppInfosList = new ArrayList<>();
        long curSize = 0;
        for(ResourceInfo resourceInfo : request.getPluginResourceInfoList()){
            long totalSize = curSize + resourceInfo.getResourceSize();
            if (totalSize <= SilentConfigAnalyzer.getInstance().getMaxCacheSize()) {
                filteredAppInfosList.add((PluginResourceInfo) resourceInfo);
                curSize = totalSize;
            } else {
                overSizeAppInfosList.add((PluginResourceInfo) resourceInfo);
            }
        }
        if (isContainOverSize){
            return overSizeAppInfosList;
        }
        return filteredAppInfosList;
    }

    private void unRegisterCancelReceiver(){
        if (mCancelReceiver != null) {
            HiAILog.d(TAG, "mCancelReceiver unregisterReceiver");
            mContext.unregisterReceiver(mCancelReceiver);
            mCancelReceiver = null;
        }
    }

    public synchronized void downloadPluginBackground(PluginResourceRequest request) {
        HiAILog.i(TAG, "downloadPluginBackground");
        if (request == null) {
            HiAILog.i(TAG, "pluginName is null");
            return;
        }
        int oucStrategy = request.getOucStrategy();
        // Without silent config, each plugin becomes its own queued task with the request's
        // strategy set on it.
        if (!SilentConfigAnalyzer.getInstance().isSilentEnabled()){
            request.getPluginResourceInfoList().stream().forEach(resourceInfo -> dispatchWithStrategy(oucStrategy, resourceInfo));
        }else {
            HiAILog.i(TAG, "start batch update background");
            // Both calls run the same split; the kept batch is queued before the over-size one, so
            // it downloads first.
            List<PluginResourceInfo> overSizePluginInfosList = spilitBatch(request,true);
            List<PluginResourceInfo> filteredPluginInfosList = spilitBatch(request,false);
            registerCancelReceiver();
            dispatcherDownloadTaskForBatch(filteredPluginInfosList,oucStrategy);
            dispatcherDownloadTaskForBatch(overSizePluginInfosList,oucStrategy);
        }
    }

    public synchronized void downloadPluginForeground(PluginResourceRequest request) {
        HiAILog.d(TAG, "downloadPluginForeground called");
        // The caller's app name becomes the notification text.
        String appName = request.getCallerInfo().getClientAppName();
        if (!SilentConfigAnalyzer.getInstance().isSilentEnabled()){
            request.getPluginResourceInfoList().stream().forEach(resourceInfo -> startForegroundDownload(appName, resourceInfo));
        }else {
            HiAILog.i(TAG, "start batch update foreground");
            List<PluginResourceInfo> overSizePluginInfosList = spilitBatch(request,true);
            List<PluginResourceInfo> filteredPluginInfosList = spilitBatch(request,false);
            registerCancelReceiver();
            // Each non-empty batch is posted to the executor, which shows its notification and
            // then queues it, kept batch first.
            if (filteredPluginInfosList.size() > 0){
                preHandleDispatch(appName, filteredPluginInfosList);
            }
            if (overSizePluginInfosList.size() > 0){
                preHandleDispatch(appName, overSizePluginInfosList);
            }
        }
    }
}
