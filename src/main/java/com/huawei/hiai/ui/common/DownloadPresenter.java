package com.huawei.hiai.ui.common;

/**
 * Presenter that starts a resource download
 */
public interface DownloadPresenter extends Presenter {
    /**
     * Begins downloading. Progress and results arrive through the view's callbacks.
     */
    void startDownload();
}
