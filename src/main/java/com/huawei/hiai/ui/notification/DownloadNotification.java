/*
 * Declares one show method per plugin download state, a showProgress that takes a progress value,
 * and a refresh call.
 */
package com.huawei.hiai.ui.notification;

/**
 * A plugin download notification, moved from state to state by the download callbacks.
 */
public interface DownloadNotification {
    void showInitial();

    void showFailed();

    void showWaiting();

    void showCanceled();

    void showInstalled();

    void showPaused();

    void showProgress(int progress);

    void refresh();
}
