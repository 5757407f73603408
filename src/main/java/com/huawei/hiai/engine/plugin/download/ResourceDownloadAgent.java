/*
 * Routes model and plugin resource downloads to a shared plugin installer and to
 * ModelDownloadTask, adding cloud detail queries and local version checks along the way. Model
 * downloads with no URL first query cloud detail info, check it, compare its version with the
 * local metadata version from ModelDataManager, and only then build and run a download task.
 * Plugin downloads either run a basic OUC query first and start the install from its result, or
 * start the install at once when a progress callback is supplied. Every started install records
 * its listener and task id by resource id in two concurrent maps, which both forceStopDownloading
 * overloads read to notify and cancel. The size queries fill cloud details into the caller's
 * request, drop entries that fail the checks, and report 0 or -11.
 */
package com.huawei.hiai.engine.plugin.download;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.IQueryCallback;
import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.download.IDownloadDispatcherListener;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadComplete;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.hiai.plugin.update.silent.PluginResourceDownloader;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.ResourceRequestUtil;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.IPluginQueryDetailCallback;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceDownloadAgent implements IResourceAgent {
    private static final String TAG = "p";
    /**
     * Shared installer taken from getInstance; every install, detail query, cancel and support
     * check in this class goes through it.
     */
    private PluginInstaller mDownloadManager = PluginInstaller.getInstance();
    /**
     * Resource id to the task id returned by startPluginInstall; a batch stores the same task id
     * under each of its ids, and a later install for the same id overwrites the earlier entry.
     */
    private Map<String, Integer> mTaskIdMap = new ConcurrentHashMap<>(10);
    /**
     * Resource id to the listener handed to that install, so a stop request can push a status to
     * that listener before the task is cancelled.
     */
    private Map<String, IPluginUpdateStateListener.Stub> mStatusListenerMap = new ConcurrentHashMap<>(10);

    /**
     * 检查下载信息参数，如果参数非法返回false，否则返回true
     *
     * @param list 详细信息
     * @return 是否有问题：true:没问题/false：有问题
     */
    private boolean isDetailInfoValid(List<CloudPluginDetailInfo> list) {
        // A null or empty list counts as invalid, so callers report an error instead of reading
        // list.get(0).
        if (list == null || list.isEmpty()) {
            return false;
        }
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            CloudPluginDetailInfo cloudPluginDetailInfo = list.get(index);
            // Each entry needs a positive media size and version code and a non-empty URL and
            // SHA-256; the first failing entry ends the check, e.g. two entries where the second
            // has size 0 gives false.
            if (cloudPluginDetailInfo.getMediaSize() <= 0
                    || TextUtils.isEmpty(cloudPluginDetailInfo.getMediaUrl())
                    || cloudPluginDetailInfo.getVersionCode() <= 0
                    || TextUtils.isEmpty(cloudPluginDetailInfo.getMediaSha256())) {
                HiAILog.d(TAG, "check detail info is error " + cloudPluginDetailInfo.getPluginName());
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a label-to-config map from the silent updater's "Incidental" list and then its
     * "model" list; because "model" entries are put second, a label in both lists keeps the
     * "model" config, and the map is empty when neither priority exists.
     */
    private Map<String, PriorityConfig> collectPluginRecords() {
        Map<String, PriorityConfig> priorityMap = new HashMap<>();
        if (PluginSilentUpdater.getInstance().containsPriority("Incidental")) {
            List<PriorityConfig> pluginDetailInfoList =
                    PluginSilentUpdater.getInstance().getPluginDetailsByPriority("Incidental");
            if (pluginDetailInfoList != null && !pluginDetailInfoList.isEmpty()) {
                for (PriorityConfig info : pluginDetailInfoList) {
                    priorityMap.put(info.getLabel(), info);
                }
            }
        }

        if (PluginSilentUpdater.getInstance().containsPriority("model")) {
            List<PriorityConfig> priorityConfigList =
                    PluginSilentUpdater.getInstance().getPluginDetailsByPriority("model");
            // An empty or null "model" list returns whatever the "Incidental" list already added.
            if (priorityConfigList == null || priorityConfigList.isEmpty()) {
                return priorityMap;
            }
            for (PriorityConfig info : priorityConfigList) {
                priorityMap.put(info.getLabel(), info);
            }
        }
        return priorityMap;
    }

    /**
     * Runs as the initOucQueryBasic callback: result 0 starts the install and records its listener
     * and task id for the resource, while any other result reports -14 to the completion callback
     * and starts nothing.
     */
    private void startSingleDownload(IPluginDownloadComplete callback,
        String resourceId, int flag, PluginResourceInfo info, long result) {
        if (result == 0) {
            DownloadStatusListener listener = new DownloadStatusListener();
            listener.setDownloadComplete(callback);
            int task = mDownloadManager.startPluginInstall(Arrays.asList(resourceId), flag, listener);
            mStatusListenerMap.put(info.getResourceId(), listener);
            mTaskIdMap.put(info.getResourceId(), task);
        } else {
            callback.onResult(-14);
        }
    }

    /**
     * Same as the single case, but one listener and one task id cover the whole list, and both are
     * stored under every resource id in it.
     */
    private void startBatchDownload(IPluginDownloadComplete callback, List<String> list, int flag, long result) {
        if (result == 0) {
            DownloadStatusListener listener = new DownloadStatusListener();
            listener.setDownloadComplete(callback);
            HiAILog.d(TAG, "downloadPluginResource startInstall background");
            int taskId = mDownloadManager.startPluginInstall(list, flag, listener);
            for (String resourceId : list) {
                mStatusListenerMap.put(resourceId, listener);
                mTaskIdMap.put(resourceId, taskId);
            }
        } else {
            callback.onResult(-14);
        }
    }

    /**
     * Copies network type, hash, version and URL from the request; the caller sets the model name
     * and size afterwards.
     */
    private ModelDownloadTask.ModelDownloadInfo buildModelRequest(ModelResourceInfo info) {
        ModelDownloadTask.ModelDownloadInfo modelinfo = new ModelDownloadTask.ModelDownloadInfo();
        modelinfo.setNetworkPolicy(info.getDownloadNetworkType());
        modelinfo.setChecksum(info.getHashCode());
        modelinfo.setVersion(info.getVersion());
        modelinfo.setUrl(info.getDownloadUrl());
        return modelinfo;
    }

    /**
     * Turns one cloud detail entry into download info; the plugin name is both the model name and
     * the key into the priority map.
     */
    private ModelDownloadTask.ModelDownloadInfo buildPluginRequest(CloudPluginDetailInfo detailInfo,
        Map<String, PriorityConfig> priorityConfigMap) {
        ModelDownloadTask.ModelDownloadInfo modelDownloadInfo = new ModelDownloadTask.ModelDownloadInfo();
        String resourceId = detailInfo.getPluginName();
        modelDownloadInfo.setModelName(resourceId);
        modelDownloadInfo.setChecksum(detailInfo.getMediaSha256());
        modelDownloadInfo.setSize(detailInfo.getMediaSize());
        modelDownloadInfo.setVersion(detailInfo.getVersionCode());
        modelDownloadInfo.setUrl(detailInfo.getMediaUrl());

        PriorityConfig priorityConfig = priorityConfigMap.get(resourceId);
        // Only a matching priority config supplies resId, source type and resource infos; without
        // one these stay unset.
        if (priorityConfig != null) {
            modelDownloadInfo.setResId(priorityConfig.getCondition());
            modelDownloadInfo.setSourceType(priorityConfig.getLevel());
            modelDownloadInfo.setResourceInfos(priorityConfig.getRules());
        }
        return modelDownloadInfo;
    }

    /**
     * Works in two passes over the caller's request, which it changes in place: first copy cloud
     * size, URL, hash and version into the entry with the same resource id, then drop entries that
     * are not newer or still lack download data.
     */
    private void updateModelDetailInfo(ModelResourceRequest modelResourceRequest,
        List<CloudPluginDetailInfo> cloudPluginDetailInfoList) {
        HiAILog.d(TAG, "updateModelDetailInfo called");
        Stream<CloudPluginDetailInfo> stream = cloudPluginDetailInfoList.stream();
        stream.forEach((detailInfo) -> {
            String resourceId = detailInfo.getPluginName();
            HiAILog.i(TAG, "updateModelDetailInfo, resourceId:" + resourceId);
            ModelResourceInfo resourceInfo =
                modelResourceRequest.getModelResourceInfoList().stream()
                    .filter(modelResourceInfo -> modelResourceInfo.getResourceId().equals(resourceId))
                    .findFirst()
                    .get();
            if (resourceInfo != null) {
                HiAILog.i(TAG, "set model detail info, resourceId:" + resourceId);
                resourceInfo.setResourceSize(detailInfo.getMediaSize());
                resourceInfo.setDownloadUrl(detailInfo.getMediaUrl());
                resourceInfo.setHashCode(detailInfo.getMediaSha256());
                resourceInfo.setVersion(detailInfo.getVersionCode());
            }
        });
        // An explicit Iterator is used so entries can be removed while walking; removing through
        // the list inside a for-each loop would throw ConcurrentModificationException.
        Iterator<ModelResourceInfo> iterator = modelResourceRequest.getModelResourceInfoList().iterator();
        while (iterator.hasNext()) {
            ModelResourceInfo resourceInfo = iterator.next();
            String resourceId = resourceInfo.getResourceId();
            // With no local metadata the version stays 0, so any positive cloud version counts as
            // new.
            int currentVersion = 0;
            List<ModelResource> modelResources = ModelDataManager.getInstance().queryModelMetaData(resourceId);
            if (modelResources != null && modelResources.size() > 0) {
                currentVersion = modelResources.get(0).getVersionCode();
            }
            HiAILog.i(TAG, "current version:" + currentVersion + "cloud version:" + resourceInfo.getVersion());
            // Example: local 3 and cloud 3 removes the entry and broadcasts -10; local 0 and cloud
            // 5 with size, URL and hash set keeps it. Entries the cloud list did not mention are
            // judged on their original fields.
            if (currentVersion >= resourceInfo.getVersion()) {
                iterator.remove();
                HiAILog.i(TAG, "there is no new version on the cloud");
                ModelRequestCallbackManager.getInstance()
                    .broadcastResult(resourceId, -10, null);
            } else if (resourceInfo.getResourceSize() <= 0
                    || TextUtils.isEmpty(resourceInfo.getDownloadUrl())
                    || TextUtils.isEmpty(resourceInfo.getHashCode())
                    || resourceInfo.getVersion() <= 0) {
                HiAILog.i(TAG, "remove error resource id:" + resourceId);
                iterator.remove();
                ModelRequestCallbackManager.getInstance()
                    .broadcastResult(resourceId, -8, null);
            }
        }
    }

    /**
     * Copies cloud package sizes into the request, then replaces the request's list with only the
     * entries whose size fits the cache limit, broadcasting -11 for those it rejects.
     */
    private void updatePluginDetailInfo(List<CloudPluginDetailInfo> list,
            PluginResourceRequest pluginResourceRequest) {
        // 更新Plugin Size
        Stream<CloudPluginDetailInfo> detailInfoStream = list.stream();
        detailInfoStream.forEach((detailInfo) -> {
            String resourceId = detailInfo.getPluginName();
            // A non-positive package size leaves that entry's existing size as it was.
            if (detailInfo.getPackageSize() <= 0) {
                HiAILog.d(TAG, "query failed, resource is " + resourceId);
                return;
            }
            PluginResourceInfo resourceInfo =
                    pluginResourceRequest.getPluginResourceInfoList().stream()
                            .filter(pluginResourceInfo -> pluginResourceInfo.getResourceId().equals(resourceId))
                            .findFirst().get();
            resourceInfo.setResourceSize(detailInfo.getPackageSize());
        });
        List<String> invalidIds = new ArrayList<>();
        // The filter keeps sizes above 0 and below the max cache size and collects plugin ids of
        // sizes at or below 0 or above the limit; e.g. limit 100 with sizes 0, 50, 150 keeps only
        // 50 and reports the plugin ids of the other two.
        long cacheLimit = SilentConfigAnalyzer.getInstance().getMaxCacheSize();
        List<PluginResourceInfo> realDownloadList = pluginResourceRequest.getPluginResourceInfoList()
                .stream()
                .filter(pluginResourceInfo -> {
                    long size = pluginResourceInfo.getResourceSize();
                    if (size <= 0 || size > cacheLimit) {
                        HiAILog.d(TAG, "plugin size <=0 or over limit" + pluginResourceInfo.getPluginId());
                        invalidIds.add(String.valueOf(pluginResourceInfo.getPluginId()));
                    }
                    return size > 0 && size < cacheLimit;
                })
                .collect(Collectors.toList());
        // The broadcast is sent only when at least one id was rejected.
        if (invalidIds.size() > 0) {
            // 处理无效Id的broadcast
            PluginManager2.getInstance().broadcastResults(invalidIds, -11);
        }
        // Replacing the list means later checks on the request, such as hasDownloadedResource, see
        // only the kept entries.
        pluginResourceRequest.setPluginResourceInfoList(realDownloadList);
    }

    /**
     * Collects the priority map before branching so the query callback can capture it; a null
     * download URL takes the cloud query route, otherwise the request's own data is used directly.
     */
    @Override
    public void downloadModelResource(ModelResourceInfo info, IDownloadDispatcherListener callback) {
        HiAILog.d(TAG, "downloadModelResource called");
        Map<String, PriorityConfig> priorityConfigMap = collectPluginRecords();
        // 下载地址为空时，先查询云端详细信息
        if (info.getDownloadUrl() == null) {
            // The single resource id is both the query key and the key for the local version
            // lookup.
            String resourceId = info.getResourceId();
            IPluginQueryDetailCallback.Stub queryCallback = new IPluginQueryDetailCallback.Stub() {
                @Override
                public void onResult(int statusCode, List<CloudPluginDetailInfo> list) {
                    HiAILog.d(TAG, "queryResourceSize onResult");
                    // Invalid or empty detail lists end the download with -8 before any version
                    // check.
                    if (!isDetailInfoValid(list)) {
                        HiAILog.i(TAG, "query failed, list info is null or invalid");
                        callback.onError(-8);
                        return;
                    }

                    // Same version rule as updateModelDetailInfo, but only the first returned
                    // entry is compared; e.g. local 2 and cloud 2 reports -10, local 2 and cloud 3
                    // goes on to download.
                    int currentVersion = 0;
                    List<ModelResource> modelResources =
                        ModelDataManager.getInstance().queryModelMetaData(resourceId);
                    if (modelResources != null && modelResources.size() > 0) {
                        currentVersion = modelResources.get(0).getVersionCode();
                    }
                    CloudPluginDetailInfo cloudPluginDetailInfo = list.get(0);
                    if (currentVersion >= cloudPluginDetailInfo.getVersionCode()) {
                        HiAILog.i(TAG, "there is no new version on the cloud:" + resourceId);
                        callback.onError(-10);
                        return;
                    }
                    ModelDownloadTask.ModelDownloadInfo modelDownloadInfo =
                            buildPluginRequest(cloudPluginDetailInfo, priorityConfigMap);
                    // The network policy comes from the request, since buildPluginRequest fills
                    // only the cloud fields.
                    modelDownloadInfo.setNetworkPolicy(info.getDownloadNetworkType());
                    ModelDownloadTask modelDownloadTask = new ModelDownloadTask(modelDownloadInfo, callback);
                    modelDownloadTask.executeDownload();
                }

                @Override
                public void onStatus(int id, int status, String percentage) {
                    HiAILog.d(TAG, "query status " + status);
                    // Any negative status during the query reports -8 to the download callback.
                    if (status < 0) {
                        callback.onError(-8);
                    }
                }
            };

            mDownloadManager.queryPluginDetailInfo(Arrays.asList(resourceId), queryCallback);
        } else {
            // With a URL present no cloud query or version check runs; name and size come from the
            // request.
            ModelDownloadTask.ModelDownloadInfo modelDownloadInfo = buildModelRequest(info);
            modelDownloadInfo.setModelName(info.getResourceId());
            modelDownloadInfo.setSize(info.getResourceSize());
            ModelDownloadTask mModelDownloadTask = new ModelDownloadTask(modelDownloadInfo, callback);
            mModelDownloadTask.executeDownload();
        }
    }

    @Override
    public void downloadPluginResource(PluginResourceInfo info, IPluginDownloadComplete callback,
            IPluginDownloadCallback downloadCallback) {
        // The OUC strategy of the resource is mapped to the install flag by
        // PluginResourceDownloader.
        int plugDownloadStrategy = info.getOucStrategy();
        int flag = PluginResourceDownloader.getInstance().getOucDownloadFlag(plugDownloadStrategy);
        HiAILog.d(TAG, "Set OUC download flag, flag:" + flag);
        String resourceId = info.getResourceId();
        HiAILog.d(TAG, "downloadPluginResource, resourceId:" + resourceId);
        // Without a progress callback, a basic OUC query runs first and startSingleDownload starts
        // the install from its result; with one, the install starts at once with a listener
        // carrying both callbacks.
        if (downloadCallback == null) {
            mDownloadManager.initOucQueryBasic(Arrays.asList(resourceId),
                queryResult -> startSingleDownload(callback, resourceId, flag, info, queryResult));
        } else {
            PluginDownloadListener statusListener = new PluginDownloadListener();
            statusListener.setDownloadCallback(downloadCallback);
            statusListener.setDownloadComplete(callback);
            int taskId = mDownloadManager.startPluginInstall(Arrays.asList(resourceId), flag, statusListener);
            HiAILog.d(TAG, "currentTaskId is " + taskId);
            // Recorded so forceStopDownloading can find this task and listener by resource id.
            mStatusListenerMap.put(info.getResourceId(), statusListener);
            mTaskIdMap.put(info.getResourceId(), taskId);
        }
    }

    @Override
    public void forceStopDownloading(ResourceInfo info) {
        // With no recorded task for the resource, nothing is notified or cancelled.
        Integer taskId = mTaskIdMap.get(info.getResourceId());
        if (taskId != null) {
            HiAILog.d(TAG, "forceStopDownloading task is" + taskId);
            try {
                // The stored listener gets status -11 with an empty percentage before the task is
                // cancelled; a RemoteException here is logged and the cancel still runs.
                mStatusListenerMap.get(info.getResourceId()).onStatus(taskId, -11, "");
            } catch (RemoteException e) {
                HiAILog.e(TAG, "forceStopDownloading error ");
            }
            mDownloadManager.cancelPluginInstall(taskId);
        }
    }

    @Override
    public boolean isSupportDownload() {
        // Download support is whatever the installer reports for OUC.
        return mDownloadManager.isOucSupported();
    }

    @Override
    public void queryModelResourceSize(ModelResourceRequest request, IQueryCallback callback) {
        HiAILog.d(TAG, "queryModelResourceSize start");
        // Ids are gathered in request order and sent in one detail query.
        List<String> resourceIds = request.getModelResourceInfoList()
                .stream()
                .map(ModelResourceInfo::getResourceId)
                .collect(Collectors.toList());
        HiAILog.d(TAG, "queryResourceSize resourceId " + resourceIds.toString());
        IPluginQueryDetailCallback.Stub queryCallback = new IPluginQueryDetailCallback.Stub() {
            @Override
            public void onStatus(int taskId, int status, String percentage) {
                HiAILog.d(TAG, "query model size status " + status);
                // Any negative query status reports -11.
                if (status < 0) {
                    callback.queryResult(-11L);
                }
            }

            @Override
            public void onResult(int statusCode, List<CloudPluginDetailInfo> detailInfoList) {
                HiAILog.d(TAG, "queryModelResourceSize onResult");
                if (detailInfoList == null || detailInfoList.isEmpty()) {
                    HiAILog.d(TAG, "query failed, list info is null");
                    callback.queryResult(-11L);
                    return;
                }

                // updateModelDetailInfo trims the request in place, so the check below runs on the
                // entries that survived.
                updateModelDetailInfo(request, detailInfoList);

                // The query reports 0 when ResourceRequestUtil.hasDownloadedResource is true for
                // the trimmed request, and -11 otherwise.
                if (ResourceRequestUtil.hasDownloadedResource(request)) {
                    callback.queryResult(0L);
                } else {
                    // 无有效ID
                    callback.queryResult(-11L);
                }
            }
        };
        mDownloadManager.queryPluginDetailInfo(resourceIds, queryCallback);
    }

    @Override
    public void queryPluginResourceSize(PluginResourceRequest request, IQueryCallback callback) {
        HiAILog.d(TAG, "queryPluginResourceSize start");
        List<String> resourceIds = request.getPluginResourceInfoList()
                .stream()
                .map(PluginResourceInfo::getResourceId)
                .collect(Collectors.toList());
        HiAILog.d(TAG, "queryPluginResourceSize resourceId " + resourceIds.toString());
        IPluginQueryDetailCallback.Stub queryCallback = new IPluginQueryDetailCallback.Stub() {
            @Override
            public void onStatus(int taskId, int status, String percentage) {
                HiAILog.d(TAG, "query plugin resource size status " + status);
                // Any negative query status reports -11.
                if (status < 0) {
                    callback.queryResult(-11L);
                }
            }

            @Override
            public void onResult(int statusCode, List<CloudPluginDetailInfo> detailInfoList) {
                HiAILog.d(TAG, "queryPluginResourceSize onResult");
                if (detailInfoList == null || detailInfoList.isEmpty()) {
                    HiAILog.d(TAG, "query failed, list info is null");
                    callback.queryResult(-11L);
                    return;
                }

                // Filters the request by size and cache limit in place before the result check.
                updatePluginDetailInfo(detailInfoList, request);
                if (ResourceRequestUtil.hasDownloadedResource(request)) {
                    callback.queryResult(0L);
                } else {
                    // When nothing usable remains, the request as a whole is broadcast as failed
                    // with -11 before -11 is returned to the caller.
                    PluginManager2.getInstance().broadcastRequestFail(request, -11);
                    callback.queryResult(-11L);
                }
            }
        };
        mDownloadManager.queryPluginDetailInfo(resourceIds, queryCallback);
    }

    @Override
    public void releaseCache(ResourceDownloadRequest resourceDownloadRequest) {
        // Nothing is released here; the call only logs.
        HiAILog.i(TAG, "Ouc is not to release");
    }

    /**
     * Stops by task id: listeners are keyed by resource id, so the task map is scanned for a key
     * holding this task id and that key's listener is used.
     */
    @Override
    public void forceStopDownloading(Integer taskId) {
        if (taskId != null) {
            HiAILog.d(TAG, "forceStopDownloading task is" + taskId);
            try {
                // 监听器按资源ID保存，通过任务ID找到对应资源
                IPluginUpdateStateListener.Stub statusListener = null;
                for (Map.Entry<String, Integer> entry : mTaskIdMap.entrySet()) {
                    // The first match ends the scan; ids stored together by one batch call share a
                    // listener, so any of them yields it.
                    if (taskId.equals(entry.getValue())) {
                        statusListener = mStatusListenerMap.get(entry.getKey());
                        break;
                    }
                }
                // When no listener is found, only the cancel runs.
                if (statusListener != null) {
                    statusListener.onStatus(taskId, -11, "");
                }
            } catch (RemoteException e) {
                HiAILog.e(TAG, "forceStopDownloading error ");
            }
            mDownloadManager.cancelPluginInstall(taskId);
        }
    }

    @Override
    public void downloadPluginResource(List<PluginResourceInfo> list, IPluginDownloadComplete callback,
            IPluginDownloadCallback downloadCallback) {
        // The first entry's OUC strategy sets the flag for the whole batch.
        int plugDownloadStrategy = list.get(0).getOucStrategy();
        int flag = PluginResourceDownloader.getInstance().getOucDownloadFlag(plugDownloadStrategy);
        HiAILog.d(TAG, "Set OUC download flag, flag:" + flag);
        List<String> resourceIds = list.stream().map(PluginResourceInfo::getResourceId).collect(Collectors.toList());
        HiAILog.d(TAG, "downloadPluginResource, resourceIds " + Arrays.toString(resourceIds.toArray()));
        // Same two routes as the single-resource overload: a basic query before
        // startBatchDownload, or an immediate install when a progress callback exists.
        if (downloadCallback == null) {
            mDownloadManager.initOucQueryBasic(resourceIds,
                queryResult -> startBatchDownload(callback, resourceIds, flag, queryResult));
        } else {
            PluginDownloadListener statusListener = new PluginDownloadListener();
            statusListener.setDownloadCallback(downloadCallback);
            statusListener.setDownloadComplete(callback);
            int taskId = mDownloadManager.startPluginInstall(resourceIds, flag, statusListener);
            HiAILog.d(TAG, "currentTaskId is " + taskId);
            // Every id in the batch records the same listener and task id, so stopping by any id
            // or by the task id reaches this one install.
            for (String resourceId : resourceIds) {
                mStatusListenerMap.put(resourceId, statusListener);
                mTaskIdMap.put(resourceId, taskId);
            }
        }
    }
}
