/*
 * Base for download dispatchers: turns handler messages into calls on a download viewer listener
 * and tracks whether a download or an unzip/install step is running. handleDownloadCallBack maps
 * the three MSG_ codes. Progress and download-changed go to the registered mListener when one is
 * set, otherwise to the listener passed in; completion goes to both. Subclasses set
 * isDownloadingState and call resetDownloadState when their work ends. getTaskNumberInfo exposes
 * the total and index captured when progress reached 100.
 */
package com.huawei.hiai.core.aimodel.download;

import android.os.Message;

import com.huawei.hiai.core.aimodel.IDownloadViewerListener;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 下载分发类基类
 */
public abstract class BaseDownloadDispatcher {
    /**
     * These are Message.what codes read by handleDownloadCallBack. The message's arg1 and arg2
     * carry the values passed on to the listener.
     */
    protected static final int MSG_ON_PROGRESS = 1;
    protected static final int MSG_ON_COMPLETE = 2;
    protected static final int MSG_ON_DOWNLOAD_CHANGED = 3;

    private static final String TAG = "BaseDownloadDispatcher";

    protected IDownloadViewerListener mListener;
    /**
     * volatile so that a write on one thread is seen by reads on other threads.
     */
    protected volatile boolean isDownloadingState;
    protected volatile boolean isUnzipOrInstalling;

    /**
     * Written only by setUnzipOrInstalling and cleared by resetDownloadState. Progress below 100
     * never updates these two fields.
     */
    private int mCurrentDownloadIndex;
    private int mTaskTotal;

    /**
     * handle the update ui message
     *
     * @param message
     * @param listenerTaskTotal
     * @param downloadingIndex 获取正在下载的task的index信息
     */
    protected void handleDownloadCallBack(Message message, IDownloadViewerListener iDownloadViewerListener,
                                          int listenerTaskTotal, int downloadingIndex) {
        switch (message.what) {
            case MSG_ON_PROGRESS:
                // 解压或安装中
                if (message.arg1 == 100) {
                    setUnzipOrInstalling(listenerTaskTotal, downloadingIndex);
                }
                if (mListener != null) {
                    mListener.onProgress(message.arg1, listenerTaskTotal, downloadingIndex);
                } else {
                    iDownloadViewerListener.onProgress(message.arg1, listenerTaskTotal, downloadingIndex);
                }
                break;
            case MSG_ON_COMPLETE:
                // Completion goes to the registered listener and also to the passed-in one.
                // Progress and download-changed go to exactly one of them.
                if (mListener != null) {
                    mListener.onComplete(message.arg1, message.arg2);
                }
                iDownloadViewerListener.onComplete(message.arg1, message.arg2);
                break;
            case MSG_ON_DOWNLOAD_CHANGED:
                // 下载 即将下载结束 标识上重置
                isUnzipOrInstalling = false;
                if (mListener != null) {
                    mListener.onDownloadChanged(message.arg1, message.arg2);
                } else {
                    iDownloadViewerListener.onDownloadChanged(message.arg1, message.arg2);
                }
                break;
            default:
                HiAILog.e(TAG, "illegal msg:" + message.what);
                break;
        }
    }

    public int[] getTaskNumberInfo() {
        // Builds a new array on each call, ordered as {total, index}.
        return new int[] {mTaskTotal, mCurrentDownloadIndex};
    }

    public boolean isDownloadingState() {
        return isDownloadingState;
    }

    public boolean isUnzipOrInstalling() {
        return isUnzipOrInstalling;
    }

    public void removeDownloadViewerListener() {
        if (mListener != null) {
            mListener = null;
        }
    }

    /**
     * reset all state
     */
    protected void resetDownloadState() {
        isDownloadingState = false;
        isUnzipOrInstalling = false;
        mTaskTotal = 0;
        mCurrentDownloadIndex = 0;
    }

    public void setDownloadViewerListener(IDownloadViewerListener listener) {
        HiAILog.i(TAG, "setDownloadViewerListener called");
        mListener = listener;
    }

    /**
     * 切换为解压或安装模式
     *
     * @param totalTasks 总任务数
     * @param currentDownloadIndex 当前下载的任务索引
     */
    protected void setUnzipOrInstalling(int totalTasks, int currentDownloadIndex) {
        isUnzipOrInstalling = true;
        mTaskTotal = totalTasks;
        mCurrentDownloadIndex = currentDownloadIndex;
    }
}
