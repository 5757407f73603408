/*
 * Receives callbacks forwarded by the presenters' dispatcher listeners, each tagged with its
 * download id.
 */
package com.huawei.hiai.ui.common;

/**
 * View receiving download progress and results
 */
public interface DownloadView extends PresenterView<DownloadPresenter> {
    void onProgress(int percent, int status, int downloadId);

    void onDownloadChanged(int resultCode, int downloadId);

    void onComplete(int pkgSize, int downloadId);
}
