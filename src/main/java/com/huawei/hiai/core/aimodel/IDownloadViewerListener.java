package com.huawei.hiai.core.aimodel;

/**
 * 下载中间模块调用下载服务的回调
 *
 */
public interface IDownloadViewerListener {
    /**
     * 模块下载服务每个模型的下载状态
     *
     * @param modelName 模型id
     * @param statusCode 下载服务返回的状态码
     */
    void onDownloadChanged(int modelName, int statusCode);

    /**
     * 模块下载完成后回调下载结果
     *
     * @param result 下载服务返回的结果码
     * @param taskId 下载服务回调的id
     */
    void onComplete(int result, int taskId);

    /**
     * 模块下载服务当前下载模型id,进度等
     *
     * @param taskId 下载服务回调的id
     * @param process 下载服务回调的下载进度
     * @param taskType 任务类型
     */
    void onProgress(int taskId, int process, int taskType);
}
