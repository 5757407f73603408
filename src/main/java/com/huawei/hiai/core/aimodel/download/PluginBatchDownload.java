/*
 * Runs one batched plugin install: run() posts a timeout on a main-looper handler, collects
 * resource and plugin ids from the PluginResourceRequest, and hands the resource ids to
 * PluginInstaller. The installer's status callbacks broadcast one result for every plugin id
 * through PluginManager2, clear the handler, drop the cached lists and fire mOnFinished. While the
 * installer has reported status 10, the first timeout is extended once by 60 seconds; otherwise
 * the timeout cancels the task and broadcasts 102. mFinished makes mOnFinished run at most once
 * across these paths.
 */
package com.huawei.hiai.core.aimodel.download;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginInstallManager;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class PluginBatchDownload implements Runnable {
    /**
     * Posted in run() and at most once more in timeoutCallback; removed when a terminal status
     * arrives.
     */
    protected final Runnable mTimeOutRunnable = new TimeOutRunnable();
    private static final String TAG = PluginBatchDownload.class.getSimpleName();
    /**
     * Base timeout in milliseconds, as Handler.postDelayed takes; getTimeOutTime adds a size-based
     * extra.
     */
    private static final int TIME_OUT_TIME = 150000;
    private static final int SECOND_TIMEOUT_TIME = 60 * 1000;
    private Handler mHandler;
    /**
     * Filled by download() in request-list order; mPluginIds holds each int plugin id as a string,
     * parsed back in onProgress.
     */
    private List<String> mPluginIds;
    private List<String> mResourceIds;
    private int mTaskID;

    private PluginResourceRequest mPluginResourceInfos;

    /**
     * Run once when the install ends: installed, failed, timed out, or nothing to run.
     */
    private final Runnable mOnFinished;
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    private boolean isSecondTimeout = false;
    private volatile boolean isInstalling = false;

    public PluginBatchDownload(PluginResourceRequest resourceInfos, Runnable onFinished){
        mPluginResourceInfos= resourceInfos;
        mHandler = new Handler(Looper.getMainLooper());
        mOnFinished = onFinished;
    }

    private void notifyFinished() {
        // compareAndSet lets only the first of the success, failure, timeout or empty-request
        // paths run the callback.
        if (mFinished.compareAndSet(false, true)) {
            mOnFinished.run();
        }
    }

    private void addPluginInfo(PluginResourceInfo pluginResourceInfo){
        mResourceIds.add(pluginResourceInfo.getResourceId());
        mPluginIds.add(String.valueOf(pluginResourceInfo.getPluginId()));
    }

    private void download(){
        List<PluginResourceInfo> pluginResourceInfos = mPluginResourceInfos.getPluginResourceInfoList();
        mPluginIds = new ArrayList<>();
        mResourceIds = new ArrayList<>();
        pluginResourceInfos.stream().forEach(resourceInfo -> addPluginInfo(resourceInfo));
        PluginInstallManager.getInstance().setPluginSize(mResourceIds.size());
        IPluginUpdateStateListener updateStateListener = new PluginQueryDetailCallback();
        // The returned task id is kept so timeoutCallback can cancel this install.
        mTaskID = PluginInstaller.getInstance().startPluginInstall(mResourceIds, 3, updateStateListener);
    }

    private PluginResourceRequest getPluginResourceInfo() {
        return mPluginResourceInfos;
    }

    private class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            HiAILog.e(TAG, "download time out");
            timeoutCallback();
        }
    }

    private int getTimeOutTime(){
        List<Long> resourceIdSizes = mPluginResourceInfos.getPluginResourceInfoList().stream()
                .map(PluginResourceInfo::getResourceSize).collect(Collectors.toList());
        // Sums every resource size starting from 0L, then adds 2 ms per 1024 size units. For
        // example, a combined size of 10485760 gives 10240, so 20480 ms extra and 170480 ms in
        // all.
        Long combinedSize = resourceIdSizes.stream()
                .reduce(0L, (combinedValue, resourceSize) -> combinedValue + resourceSize);
        int extraTime = 2*(int)(combinedSize/1024);
        HiAILog.i(TAG, "extra time is " + extraTime);
        return TIME_OUT_TIME+extraTime;
    }

    private class PluginQueryDetailCallback extends IPluginUpdateStateListener.Stub{

        public void onProgress(int id, int progress) throws RemoteException {
            try {
                HiAILog.i(TAG, "startInstall download progress : " + progress);
                // Progress is reported only against the first plugin id, whatever the id argument
                // is.
                PluginInstallManager.getInstance().broadcastProgress(Integer.parseInt(mPluginIds.get(0)), progress);
            } catch (NumberFormatException e) {
                HiAILog.e(TAG, "Integer parseInt error");
            }
        }

        @Override
        public void onStatus(int id, int status, String data) throws RemoteException {
            HiAILog.i(TAG, "startInstall onStatus: " + status);
            if (status == 0) {
                PluginManager2.getInstance().broadcastResults(mPluginIds, 0);
                // Clears every pending callback of this handler, including the timeout runnable,
                // before the lists are released.
                mHandler.removeCallbacksAndMessages(null);
                releaseCache();
                notifyFinished();
            } else if (status < 0) {
                PluginManager2.getInstance().broadcastResults(mPluginIds, -14);
                mHandler.removeCallbacksAndMessages(null);
                releaseCache();
                notifyFinished();
            } else if (status == 10){
                isInstalling = true;
            }
        }
    }

    private boolean isNeedPostTimeoutRunnable(){
        HiAILog.i(TAG,"isNeedRePostTimeoutRunnable isInstalling = " + isInstalling
                + ":isSecondTimeout = " + isSecondTimeout);
        // True only on the first timeout after status 10 has been seen.
        return isInstalling && !isSecondTimeout;
    }
    private void releaseCache(){
        if (mPluginResourceInfos != null){
            // With the request nulled, a later run() finishes straight away without downloading.
            mPluginResourceInfos = null;
            mPluginIds =null;
            mResourceIds=null;
        }
    }
    private void timeoutCallback(){
        HiAILog.i(TAG, "timeoutCallback by car");
        if(isNeedPostTimeoutRunnable()){
            HiAILog.i(TAG, "The plugin is being installed and reset timed out.");
            mHandler.postDelayed(mTimeOutRunnable, SECOND_TIMEOUT_TIME);
            isSecondTimeout = true;
        }else{
            HiAILog.e(TAG,"startInstall timeout taskID: " + mTaskID);
            // The timeout path does not call releaseCache, so mPluginIds is still set for the 102
            // broadcast.
            PluginInstaller.getInstance().cancelPluginInstall(mTaskID);
            PluginManager2.getInstance().broadcastResults(mPluginIds, 102);
            notifyFinished();
        }
    }

    @Override
    public void run() {
        if (mPluginResourceInfos == null){
            HiAILog.e(TAG,"mPluginResourceInfos is error");
            notifyFinished();
            return;
        }
        // The timeout is posted before the install starts, so a status that arrives at once still
        // finds it to remove.
        mHandler.postDelayed(mTimeOutRunnable, getTimeOutTime());
        download();
    }
}
