package com.huawei.hiai.core.aimodel;

import com.huawei.hiai.core.aimodel.download.IDownloadDispatcherListener;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadComplete;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;

import java.util.List;

/**
 * 用于与模型下载模块交互
 *
 */
public interface IResourceAgent {

    /**
     * 与模型下载模块交互,获取模型大小
     *
     * @param modelResourceRequest 模型请求信息
     * @param queryCallback queryModelResourceSize回调
     */
    void queryModelResourceSize(ModelResourceRequest modelResourceRequest, IQueryCallback queryCallback);

    /**
     * 与插件下载模块交互,获取插件大小
     *
     * @param pluginResourceRequest 插件请求信息
     * @param queryCallback queryPluginResourceSize回调
     */
    void queryPluginResourceSize(PluginResourceRequest pluginResourceRequest, IQueryCallback queryCallback);

    /**
     * 释放资源下载请求的缓存
     *
     * @param resourceDownloadRequest 下载请求信息
     */
    void releaseCache(ResourceDownloadRequest resourceDownloadRequest);

    /**
     * 单个资源的下载
     *
     * @param modelResourceInfo 模型下载信息
     * @param listener 资源下载监听器
     */
    void downloadModelResource(ModelResourceInfo modelResourceInfo, IDownloadDispatcherListener listener);

    /**
     * 单个插件资源的下载
     *
     * @param pluginResourceInfo 插件信息
     * @param pluginDownloadComplete 插件下载完成回调,监听插件下载是否成功
     * @param installCallback 插件安装回调,监听插件安装是否成功
     */
    void downloadPluginResource(PluginResourceInfo pluginResourceInfo, IPluginDownloadComplete pluginDownloadComplete,
                                IPluginDownloadCallback installCallback);

    /**
     * 多个插件资源的下载
     *
     * @param pluginResourceInfo 插件信息
     * @param pluginDownloadComplete 插件下载完成回调,监听插件下载是否成功
     * @param installCallback 插件安装回调,监听插件安装是否成功
     */
    void downloadPluginResource(List<PluginResourceInfo> pluginResourceInfo,
                                IPluginDownloadComplete pluginDownloadComplete,
                                IPluginDownloadCallback installCallback);

    /**
     * 停止对应资源的下载
     *
     * @param resourceInfo 下载请求信息
     */
    void forceStopDownloading(ResourceInfo resourceInfo);

    /**
     * 根据任务ID停止下载
     *
     * @param taskId 下载任务id
     */
    void forceStopDownloading(Integer taskId);

    /**
     * 是否支持下载
     *
     * @return 是否支持下载
     */
    boolean isSupportDownload();
}
