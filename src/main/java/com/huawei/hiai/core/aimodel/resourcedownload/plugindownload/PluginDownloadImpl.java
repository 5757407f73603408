/*
 * Starts plugin downloads and resolves plugin resource IDs. resourceDownload checks with
 * PluginResourceDownloader that the caller may download, then moves the pending OUC strategy from
 * PluginManager2 onto the request. It then runs the foreground or background path of a
 * PluginDownloadStrategyImpl and releases the request's cache. setMultiResourceId fetches all IDs
 * in one batch, while setResourceId fetches them one plugin at a time and can fall back to a
 * stored resource name. Both then narrow the request's plugin list to the plugins that got an ID.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownload;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceIdManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.update.silent.PluginResourceDownloader;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Plugin download implement
 */
public class PluginDownloadImpl extends ResourceDownload {
    private static final String TAG = "PluginDownloadImpl";

    public void resourceDownload(PluginResourceRequest request) {
        String callerPackageName = request.getCallerInfo().getClientPackageName();
        // A false answer ends the call here, so no strategy runs and releaseCache is skipped.
        if (!PluginResourceDownloader.getInstance().downloadPlugin(request, callerPackageName)) {
            HiAILog.e(TAG, "resourceDownload ie not allowed");
            return;
        }
        // check app is foreground
        boolean isAppForeground = AppUtil.isAppForeground(AppContextHolder.getAppContext(), callerPackageName);
        PluginDownloadStrategyImpl downloadStrategy = new PluginDownloadStrategyImpl();
        // The strategy is copied onto the request before the reset below, because the reset clears
        // the shared value and backgroundStrategy reads it only from the request.
        int oucStrategy = PluginManager2.getInstance().getOucDownloadStrategy();
        request.setOucStrategy(oucStrategy);
        PluginManager2.getInstance().resetOucDownloadStrategy();
        // Any strategy other than 0 forces the background path. For example, a foreground app with
        // strategy 2 still downloads in the background.
        if (isAppForeground && oucStrategy == 0) {
            HiAILog.d(TAG, "client app is foreground");
            downloadStrategy.foregroundStrategy(request);
        } else {
            HiAILog.d(TAG, "client app is background");
            downloadStrategy.backgroundStrategy(request);
        }
        // This runs as soon as the strategy returns. Several strategy paths only post a size query
        // to a handler thread, so the download may not have started yet.
        releaseCache(request);
    }

    /**
     * Sets the resource IDs fetched from the cloud on the plugins of the request.
     *
     * @param request PluginResourceRequest.
     * @return Get ID result.
     */
    public boolean setMultiResourceId(PluginResourceRequest request) {
        List<PluginResourceInfo> pluginResourceInfoList = request.getPluginResourceInfoList();
        List<String> resourceName = new ArrayList<String>(10);
        for (PluginResourceInfo pluginResourceInfo : pluginResourceInfoList) {
            resourceName.add(String.valueOf(pluginResourceInfo.getPluginId()));
        }
        List<String> resourceIds = ResourceIdManager.getInstance().getResourceIds(resourceName);
        // A null or empty answer fails the whole request with -11 and leaves its plugin list
        // untouched.
        if (resourceIds == null || resourceIds.size() == 0) {
            HiAILog.d(TAG, "Can not obtain multi resIds from hiai cloud. ");
            PluginManager2.getInstance().broadcastRequestFail(request, -11);
            return false;
        }
        List<PluginResourceInfo> obtainedResourceInfoList = new ArrayList<>(10);
        // This relies on the lookup returning one ID per plugin in the same order, so the plugin
        // at index i gets resourceIds.get(i).
        for (int index = 0; index < pluginResourceInfoList.size(); index++) {
            String resourceId = resourceIds.get(index);
            PluginResourceInfo resourceInfo = pluginResourceInfoList.get(index);
            HiAILog.i(TAG, "setResourceId, resId is " + resourceId);
            // Any of these three codes or an empty string means no ID. The plugin gets a -11
            // broadcast and is dropped. Unlike setResourceId, no stored name is used, so both
            // checks below only log.
            if (resourceId.equals("300001")
                || resourceId.equals("300002")
                || resourceId.equals("300003")
                || resourceId.equals("")) {
                int pluginId = resourceInfo.getPluginId();
                HiAILog.e(TAG, "resId can not be obtained from hiai cloud. PluginId is " + pluginId);
                PluginInfoManager pluginInfoManager = PluginInfoManager.getInstance();
                PluginManager2.getInstance().broadcastResult(pluginId, -11);
                if (!pluginInfoManager.hasAlternateId(pluginId)) {
                    HiAILog.e(TAG, "the plugin is not support old version." + pluginId);
                    continue;
                }
                if (TextUtils.isEmpty(pluginInfoManager.getResourceName(pluginId))) {
                    HiAILog.e(TAG, "resId error, plugin id is " + pluginId);
                }
                continue;
            }
            resourceInfo.setResourceId(resourceId);
            obtainedResourceInfoList.add(resourceInfo);
        }
        // Example: with three plugins where the second gets "300002", the list becomes the first
        // and third and the method returns true. If no plugin gets an ID, the old list stays and
        // the method returns false.
        if (obtainedResourceInfoList.size() > 0) {
            request.setPluginResourceInfoList(obtainedResourceInfoList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the resource ID fetched from the cloud on each plugin of the request.
     *
     * @param request PluginResourceRequest.
     * @return Get ID result.
     */
    public boolean setResourceId(PluginResourceRequest request) {
        request.getPluginResourceInfoList().stream().forEach(resourceInfo -> {
            List<String> resourceName = new ArrayList<String>(10);
            resourceName.add(String.valueOf(resourceInfo.getPluginId()));
            List<String> resourceIds = ResourceIdManager.getInstance().getResourceIds(resourceName);
            String resourceId = resourceIds.get(0);
            HiAILog.i(TAG, "setResourceId, resId is " + resourceId);
            if (resourceId.equals("300001")
                    || resourceId.equals("300002")
                    || resourceId.equals("300003")) {
                int pluginId = resourceInfo.getPluginId();
                HiAILog.i(TAG, "resId can not be obtained from hiai cloud. " + pluginId);

                PluginInfoManager pluginInfoManager = PluginInfoManager.getInstance();
                // For one of these codes, a plugin with an alternate ID falls back to its stored
                // resource name. Without one, or with an empty name, the plugin gets a -11
                // broadcast and keeps its previous resource ID.
                if (!pluginInfoManager.hasAlternateId(pluginId)) {
                    HiAILog.i(TAG, "the plugin is not support odl version." + pluginId);
                    PluginManager2.getInstance().broadcastResult(pluginId, -11);
                    return;
                }
                resourceId = pluginInfoManager.getResourceName(pluginId);
                if (TextUtils.isEmpty(resourceId)) {
                    HiAILog.e(TAG, "resId error ");
                    PluginManager2.getInstance().broadcastResult(pluginId, -11);
                    return;
                }
            }
            resourceInfo.setResourceId(resourceId);
        });
        // This keeps every plugin with a non-empty ID after the loop, so a failed plugin is
        // dropped only if its ID was already empty. An empty string from the lookup is removed
        // here too.
        List<PluginResourceInfo> pluginResourceInfoList = request.getPluginResourceInfoList().stream()
                .filter(plugin -> !TextUtils.isEmpty(plugin.getResourceId())).collect(Collectors.toList());
        if (pluginResourceInfoList.size() > 0) {
            request.setPluginResourceInfoList(pluginResourceInfoList);
            return true;
        } else {
            return false;
        }
    }

}
