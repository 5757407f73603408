/*
 * Forwards each resource-agent call to one client agent taken from the factory when the object is
 * built, and adds guards in front of some calls. Plugin downloads, single or batch, are dropped
 * when no completion callback is given. When the progress callback is a NotificationCallback that
 * reports its download as canceled, the download ends at once with result -14 and never reaches
 * the client agent. Stop requests with a null target and size queries with a null callback are
 * logged and ignored. The remaining calls pass straight through.
 */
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
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.notification.callback.NotificationCallback;

import java.util.List;

/**
 * 资源下载实现类
 */
public class  ResourceAgentImpl implements IResourceAgent {
    private static final String TAG = ResourceAgentImpl.class.getSimpleName();

    /**
     * Every call is delegated to this agent. It is set once in the constructor from the factory's
     * cached agent.
     */
    private IResourceAgent mClientAgent;

    public ResourceAgentImpl() {
        // getClientAgent returns Optional.of with a non-null agent on both of its paths, so get()
        // here never finds an empty Optional.
        mClientAgent = ResourceDownloadAgentFactory.getClientAgent().get();
    }

    @Override
    public void downloadModelResource(final ModelResourceInfo modelResourceInfo,
            final IDownloadDispatcherListener modelDownloadCallback) {
        mClientAgent.downloadModelResource(modelResourceInfo, modelDownloadCallback);
    }

    @Override
    public void downloadPluginResource(final PluginResourceInfo pluginResourceInfo,
            final IPluginDownloadComplete pluginDownloadComplete, final IPluginDownloadCallback pluginDownloadCallback) {
        // With no completion callback the result cannot be reported, so the request is logged and
        // dropped.
        if (pluginDownloadComplete == null) {
            HiAILog.e(TAG, "downloadPluginResource pluginDownloadComplete is null");
            return;
        }
        // Only a NotificationCallback is checked for cancellation. A canceled one makes the caller
        // get -14 through onResult, and nothing is handed to the client agent; any other callback
        // type goes straight through.
        if (pluginDownloadCallback instanceof NotificationCallback
                && ((NotificationCallback) pluginDownloadCallback).isDownloadCanceled()) {
            HiAILog.i(TAG, "downloadPluginResource, this plugin download task is canceled");
            pluginDownloadComplete.onResult(-14);
            return;
        }
        mClientAgent.downloadPluginResource(pluginResourceInfo, pluginDownloadComplete, pluginDownloadCallback);
    }

    @Override
    public void downloadPluginResource(final List<PluginResourceInfo> pluginResourceInfos,
        final IPluginDownloadComplete pluginDownloadComplete, final IPluginDownloadCallback pluginDownloadCallback) {
        // The batch overload applies the same two guards as the single-resource overload, then
        // forwards the whole list in one call.
        if (pluginDownloadComplete == null) {
            HiAILog.e(TAG, "batch downloadPluginResource pluginDownloadComplete is null");
            return;
        }
        if (pluginDownloadCallback instanceof NotificationCallback
            && ((NotificationCallback) pluginDownloadCallback).isDownloadCanceled()) {
            HiAILog.i(TAG, "downloadPluginResource, this plugin download task is canceled");
            pluginDownloadComplete.onResult(-14);
            return;
        }
        mClientAgent.downloadPluginResource(pluginResourceInfos, pluginDownloadComplete, pluginDownloadCallback);
    }

    @Override
    public void forceStopDownloading(final ResourceInfo resourceInfo) {
        // A null resource info is logged at debug level and ignored, so this overload never
        // forwards null.
        if (resourceInfo == null) {
            HiAILog.d(TAG, "resourceInfo is empty");
            return;
        }

        mClientAgent.forceStopDownloading(resourceInfo);
    }

    @Override
    public boolean isSupportDownload() {
        return mClientAgent.isSupportDownload();
    }

    @Override
    public void queryModelResourceSize(final ModelResourceRequest modelResourceRequest, final IQueryCallback queryCallback) {
        // A size query needs its callback to deliver the answer, so without one the query is
        // skipped. The request object itself is not checked here.
        if (queryCallback == null) {
            HiAILog.d(TAG, "queryCallback is empty");
            return;
        }
        mClientAgent.queryModelResourceSize(modelResourceRequest, queryCallback);
    }

    @Override
    public void queryPluginResourceSize(final PluginResourceRequest pluginResourceRequest,
            final IQueryCallback queryCallback) {
        if (queryCallback == null) {
            HiAILog.d(TAG, "queryCallback is empty");
            return;
        }
        mClientAgent.queryPluginResourceSize(pluginResourceRequest, queryCallback);
    }

    @Override
    public void releaseCache(final ResourceDownloadRequest resourceDownloadRequest) {
        // Forwarded as is, without the null guard that the stop and query methods use.
        mClientAgent.releaseCache(resourceDownloadRequest);
    }

    @Override
    public void forceStopDownloading(Integer downloadTaskId) {
        // The task-id overload ignores a null boxed id rather than forwarding it.
        if (downloadTaskId == null) {
            HiAILog.d(TAG, "downloadTaskId is empty");
            return;
        }
        mClientAgent.forceStopDownloading(downloadTaskId);
    }
}
