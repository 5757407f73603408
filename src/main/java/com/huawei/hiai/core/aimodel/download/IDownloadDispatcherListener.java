package com.huawei.hiai.core.aimodel.download;

/**
 * Model下载回调
 */
public interface IDownloadDispatcherListener {
    /**
     * 下载异常回调
     *
     * @param errorCode 异常码
     */
    void onError(final int errorCode);

    /**
     * 下载进度回调
     *
     * @param progress 下载进度
     */
    void onProgress(final int progress);

    /**
     * 下载成功回调
     */
    void onSuccess();
}
