/*
 * A Runnable base for one download. When run, it picks the plugin or model path from
 * getDownloadType, posts a timeout on a main-looper handler, then calls the subclass's download or
 * batchDownload. On the plugin path SilentConfigAnalyzer decides: in silent mode the list from
 * getResourceInfos is downloaded as a batch, otherwise the single getResourceInfo. The timeout is
 * 150 seconds plus one second per full 500 KB of resource size. When it fires, TimeOutRunnable
 * calls timeoutCallback.
 */
package com.huawei.hiai.core.aimodel.download;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;

import java.util.List;

/**
 * 下载请求基类
 */
public abstract class DownloadRequest implements Runnable {
    private static final String TAG = DownloadRequest.class.getSimpleName();

    private static final int KILOBYTE = 1024;
    /**
     * Used as kilobytes per second when the timeout is scaled by resource size.
     */
    private static final int MINIMUM_DOWNLOAD_SPEED = 500;
    private static final int ONE_SECOND = 1000;
    private static final int TIME_OUT_TIME = 150 * ONE_SECOND;

    protected static final int DOWNLOAD_TYPE_PLUGIN = 1;
    protected static final int DOWNLOAD_TYPE_MODEL = 2;

    protected final Handler mHandler;
    /**
     * A single instance, so the exact callback posted to mHandler can also be removed from it.
     */
    protected final Runnable mTimeOutRunnable = new TimeOutRunnable();

    public DownloadRequest() {
        // Bound to the main looper, so the timeout runs on the main thread whichever thread calls
        // run.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private long getBatchPluginTotalSize() {
        long totalSizes = 0;
        // Sums the size of every batch entry; an empty list gives 0, and then only the base
        // timeout applies.
        for (ResourceInfo resourceInfo : getResourceInfos()) {
            totalSizes += resourceInfo.getResourceSize();
        }
        HiAILog.d(TAG, "getBatchPluginTotalSize totalSize " + totalSizes);
        return totalSizes;
    }

    private long getModelResourceSize() {
        return getResourceInfo().getResourceSize();
    }

    private long getPluginResourceSize() {
        // Makes the same silent-mode choice as pluginDownloadPrepare, so the timeout is sized from
        // the resources that are actually downloaded.
        if (SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            return getBatchPluginTotalSize();
        } else {
            return getResourceInfo().getResourceSize();
        }
    }

    private int getTimeOutTime() {
        long resourceSize = 0L;

        switch (getDownloadType()) {
            case DOWNLOAD_TYPE_PLUGIN:
                resourceSize = getPluginResourceSize();
                break;
            case DOWNLOAD_TYPE_MODEL:
                resourceSize = getModelResourceSize();
                break;
            // An unknown type leaves the size at 0, giving the bare 150-second timeout.
            default:
                HiAILog.e(TAG, "get download type error");
                break;
        }

        // Integer division truncates at each step. For 10485760 bytes: 10240 KB, then 20 after
        // dividing by 500, then 20000 ms, so the timeout becomes 170000 ms. Any size under 500 KB
        // adds nothing.
        int extraTime = (int) (resourceSize / KILOBYTE) / MINIMUM_DOWNLOAD_SPEED * ONE_SECOND;
        HiAILog.d(TAG, "extra time is " + extraTime);
        return TIME_OUT_TIME + extraTime;
    }

    private void modelDownloadPrepare() {
        if (getResourceInfo() == null) {
            HiAILog.e(TAG, "mResourceDownloadRequest is empty");
            return;
        }
        // Posted before download() is called, so the timer also covers the time spent inside that
        // call.
        mHandler.postDelayed(mTimeOutRunnable, getTimeOutTime());
        download();
    }

    private void pluginDownloadPrepare() {
        // In silent mode the whole list is downloaded in one batch; otherwise only the single
        // resource is downloaded.
        if (SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            if (getResourceInfos() == null) {
                HiAILog.e(TAG, "mResourceDownloadRequests is empty");
                return;
            }
            mHandler.postDelayed(mTimeOutRunnable, getTimeOutTime());
            batchDownload();
        } else {
            if (getResourceInfo() == null) {
                HiAILog.e(TAG, "mResourceDownloadRequest is empty");
                return;
            }
            mHandler.postDelayed(mTimeOutRunnable, getTimeOutTime());
            download();
        }
    }

    abstract void batchDownload();

    abstract void download();

    abstract int getDownloadType();

    /**
     * Used by the model path and by the non-silent plugin path; getResourceInfos is read only in
     * silent mode.
     */
    abstract ResourceInfo getResourceInfo();

    abstract List<PluginResourceInfo> getResourceInfos();

    @Override
    public void run() {
        // An unknown type is logged and nothing runs, not even the timeout.
        switch (getDownloadType()) {
            case DOWNLOAD_TYPE_PLUGIN:
                pluginDownloadPrepare();
                break;
            case DOWNLOAD_TYPE_MODEL:
                modelDownloadPrepare();
                break;
            default:
                HiAILog.e(TAG, "get download type error");
                break;
        }
    }

    abstract void timeoutCallback();

    /**
     * Runs on the main looper once the delay passes unless removed first, then hands off to the
     * subclass's timeoutCallback.
     */
    private class TimeOutRunnable implements Runnable {
        @Override
        public void run() {
            HiAILog.e(TAG, "download time out");
            timeoutCallback();
        }
    }
}
