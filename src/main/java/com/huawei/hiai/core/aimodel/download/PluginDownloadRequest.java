/*
 * Carries either one plugin or a list of plugins through ResourceAgentImpl. It turns the
 * installer's result codes into PluginManager2 broadcasts and one call to mPluginDownloadComplete.
 * Code 10 only marks the install as running. Any other code is final: on 0 it deletes the OUC
 * message for the plugins, and it removes every pending handler callback. The inherited timeout is
 * extended once by 60 seconds if code 10 was seen; otherwise it force-stops the downloads,
 * broadcasts 102 for each plugin and completes with -14.
 */
package com.huawei.hiai.core.aimodel.download;

import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadComplete;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PluginDownloadRequest extends DownloadRequest {
    private static final String TAG = PluginDownloadRequest.class.getSimpleName();

    private static final int SECOND_TIMEOUT_TIME = 60 * 1000;

    /**
     * Set after the one allowed extension, so a second timeout always ends the request.
     */
    private boolean isSecondTimeout = false;

    private volatile boolean isInstalling = false;

    private PluginResourceInfo mPluginResourceInfo;

    private List<PluginResourceInfo> mPluginResourceInfos;

    private IPluginDownloadComplete mPluginDownloadComplete;

    private IPluginDownloadCallback mPluginDownloadCallback;

    /**
     * Single-plugin form; mPluginResourceInfos stays null, so getResourceInfos returns null.
     */
    public PluginDownloadRequest(PluginResourceInfo pluginResourceInfo,
                                 IPluginDownloadComplete pluginDownloadComplete, IPluginDownloadCallback pluginDownloadCallback) {
        mPluginResourceInfo = pluginResourceInfo;
        mPluginDownloadComplete = pluginDownloadComplete;
        mPluginDownloadCallback = pluginDownloadCallback;
    }

    /**
     * Batch form; mPluginResourceInfo stays null, so getResourceInfo returns null.
     */
    public PluginDownloadRequest(List<PluginResourceInfo> pluginResourceInfos,
                                 IPluginDownloadComplete pluginDownloadComplete, IPluginDownloadCallback pluginDownloadCallback) {
        mPluginResourceInfos = pluginResourceInfos;
        mPluginDownloadComplete = pluginDownloadComplete;
        mPluginDownloadCallback = pluginDownloadCallback;
    }

    private void onBatchInstallResult(int result) {
        if (result == 10) {
            isInstalling = true;
            return;
        }
        // Every plugin in the batch is broadcast the same result code.
        for (PluginResourceInfo pluginResourceInfo : mPluginResourceInfos) {
            PluginManager2.getInstance().broadcastResult(pluginResourceInfo.getPluginId(), result);
        }
        deleteOucMessage(result, mPluginResourceInfos);
        // When created by PluginDownloadDispatcher, this completion starts its next queued task.
        mPluginDownloadComplete.onResult(result);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onSingleInstallResult(int result) {
        if (result == 10) {
            isInstalling = true;
            return;
        }
        if (result == 0) {
            // Only a successful install removes the plugin's OUC message; failures keep it.
            PluginSilentUpdater.getInstance().deleteOucMessage(Arrays.asList(String.valueOf(mPluginResourceInfo.getPluginId())));
        }
        PluginManager2.getInstance().broadcastResult(mPluginResourceInfo.getPluginId(), result);
        mPluginDownloadComplete.onResult(result);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void deleteOucMessage(int result, List<PluginResourceInfo> resourceInfoList) {
        if (result == 0) {
            // Plugin ids are turned into strings in list order for the updater.
            List<String> ids = resourceInfoList.stream().map(resourceInfo -> String.valueOf(resourceInfo.getPluginId())).collect(Collectors.toList());
            PluginSilentUpdater.getInstance().deleteOucMessage(ids);
        }
    }

    private boolean isNeedRePostTimeoutRunnable() {
        HiAILog.i(TAG, "isNeedRePostTimeoutRunnable isInstalling = " + isInstalling
                + ":isSecondTimeout = " + isSecondTimeout);
        // True only on the first timeout after code 10.
        return isInstalling && !isSecondTimeout;
    }

    @Override
    void batchDownload() {
        HiAILog.i(TAG, "batchDownload");
        ResourceAgentImpl agent = new ResourceAgentImpl();
        // Each result code from the agent reaches onBatchInstallResult on this request through the
        // lambda.
        agent.downloadPluginResource(mPluginResourceInfos,
                (int result) -> onBatchInstallResult(result), mPluginDownloadCallback);
    }

    @Override
    void download() {
        ResourceAgentImpl agent = new ResourceAgentImpl();
        agent.downloadPluginResource(mPluginResourceInfo,
                (int result) -> onSingleInstallResult(result), mPluginDownloadCallback);
    }

    public IPluginDownloadCallback getPluginDownloadCallback() {
        return mPluginDownloadCallback;
    }

    @Override
    ResourceInfo getResourceInfo() {
        return mPluginResourceInfo;
    }

    @Override
    List<PluginResourceInfo> getResourceInfos() {
        return mPluginResourceInfos;
    }

    @Override
    void timeoutCallback() {
        HiAILog.i(TAG, "timeoutCallback called");
        if (isNeedRePostTimeoutRunnable()) {
            HiAILog.i(TAG, "The plugin is being installed and reset timed out.");
            mHandler.postDelayed(mTimeOutRunnable, SECOND_TIMEOUT_TIME);
            isSecondTimeout = true;
        } else {
            // The callback is null for background requests, which PluginDownloadDispatcher queues
            // without a notification.
            if (mPluginDownloadCallback != null) {
                mPluginDownloadCallback.onStatus(3);
            }
            IResourceAgent agent = new ResourceAgentImpl();
            // The single form is checked first; in the batch form each plugin is stopped and
            // broadcast 102 one by one.
            if (mPluginResourceInfo != null) {
                agent.forceStopDownloading(mPluginResourceInfo);
                PluginManager2.getInstance().broadcastResult(mPluginResourceInfo.getPluginId(), 102);
            } else if (mPluginResourceInfos != null) {
                for (PluginResourceInfo resourceInfo : mPluginResourceInfos) {
                    agent.forceStopDownloading(resourceInfo);
                    PluginManager2.getInstance().broadcastResult(resourceInfo.getPluginId(), 102);
                }
            }
            // Completion is reported with -14, not the 102 broadcast to plugin listeners.
            mPluginDownloadComplete.onResult(-14);
        }
    }

    @Override
    int getDownloadType() {
        return 1;
    }
}
