/*
 * Singleton that decides whether a client's model matches the current algorithm version, requests
 * downloads, loads models through a callback registry, and keeps subscription metadata for voice
 * wakeup models. A sync call flows from syncModel into assembleModelInformation, which gathers the
 * algorithm version, the app version, the model path and the supported versions. The result goes
 * to the injected match strategy and then to NeedDownloadStrategy, and a needed download is handed
 * to downloadModel. syncAlgorithmVersion instead posts SyncAlgorithmRunnable, which pushes the
 * algorithm version map to ModelClientProxy and then records the version code through
 * ModelSyncStrategy. Voice wakeup subscriptions keep at most one wakeup record in
 * ModelDataManager; other resource names go to the inherited overloads.
 */
package com.huawei.hiai.core.aimodel;

import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelDownloadImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.engine.model.ModelClientProxy;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModelManager extends AbsModelManager {
    private static final String TAG = "ModelManager";

    /**
     * The size of resource information list when requesting for updating resource
     */
    private static final int INIT_RESOURCE_LIST_SIZE = 1;

    /**
     * Delay passed to HandlerThreadUtil.postDelayed before SyncAlgorithmRunnable runs.
     */
    private static final int SYNC_DELAY_TIME = 1000;

    /**
     * Resource name prefix of voice wakeup models
     */
    private static final String VOICE_WAKEUP = "voicewakeup";

    /**
     * Set once in the constructor from a shared singleton; isNeedDownload delegates every decision
     * to it.
     */
    private IModelContract.INeedDownloadStrategy mNeedDownloadStrategy;

    /**
     * Set once in the constructor; isModelMatched delegates to it, so syncModel's true/false
     * outcome is decided there.
     */
    private IModelContract.IMatchModelStrategy mMatchModelStrategy;

    private ModelManager() {
        mNeedDownloadStrategy = NeedDownloadStrategy.getInstance();
        mMatchModelStrategy = MatchModelStrategy.getInstance();
    }

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and exactly once.
     */
    public static ModelManager getInstance() {
        return ModelManager.InstanceHolder.INSTANCE;
    }

    /**
     * synchronize algorithm version
     */
    @Override
    public void syncAlgorithmVersion() {
        HiAILog.d(TAG, "sync algorithm version");
        // A fresh strategy per call; it reports a sync as necessary whenever the stored version
        // code differs from the installed one.
        IModelContract.ISyncStrategy syncStrategy = new ModelSyncStrategy(AppContextHolder.getAppContext());
        if (syncStrategy.isNecessaryToSync()) {
            HiAILog.d(TAG, "start sync algorithm version");
            // The work runs later on the handler thread, so this call returns at once; the version
            // code is recorded only if the runnable succeeds, so a failed sync is retried on the
            // next call.
            HandlerThreadUtil.getInstance().postDelayed(
                new SyncAlgorithmRunnable(syncStrategy), SYNC_DELAY_TIME);
        }
    }

    /**
     * check whether the model of the given id matches the current algorithm version, and request its download
     * when needed.
     *
     * @param packageName packageName
     * @param modelId modelId
     * @return if the model is well prepared, return true; otherwise false
     */
    @Override
    public boolean syncModel(String packageName, long modelId) {
        HiAILog.d(TAG, "syncModel " + modelId);

        // An empty resId means the model id has no known resource, so nothing is checked or
        // downloaded.
        String resId = ModelIdMap.getResId(modelId);
        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "resId is empty " + modelId);
            return false;
        }

        // Besides building the record, this may rewrite the stored app version for resId as a side
        // effect.
        ModelInformation modelInformation = assembleModelInformation(modelId, resId);

        // Only a matched model returns true; every other path returns false, even after a download
        // is started, because the download completes later.
        if (!isModelMatched(modelInformation)) {
            HiAILog.d(TAG, "model is not matched");
            if (isNeedDownload(modelInformation)) {
                HiAILog.d(TAG, "model needs downloading");
                // Downloads also need the engine center switch on; when it is off the caller
                // simply gets false with nothing requested.
                if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
                    HiAILog.i(TAG, "syncModel, AiEngineCenter is close");
                    return false;
                }
                // home vision products do not download the model here
                if (ProductTypeUtil.isHomeVision()) {
                    HiAILog.d(TAG, "is home vision product");
                    return false;
                }

                // Example: not matched, download needed, center open, not a home vision product
                // leads to one download request, and the method still returns false below.
                downloadModel(packageName, modelId, resId);
            }
            // False whether or not a download was requested; the caller must sync again once the
            // model is ready.
            return false;
        }
        return true;
    }

    /**
     * Variant where the caller supplies resId, the app version and the supported version list
     * instead of having them read from ModelClientProxy; unlike the first overload it has no home
     * vision check.
     */
    @Override
    public boolean syncModel(String packageName, long modelId, String resId, int appVersion,
            List<String> versionList) {
        HiAILog.d(TAG, "syncModel " + modelId);

        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "resId is empty " + modelId);
            return false;
        }

        ModelInformation modelInformation = assembleModelInformation(modelId, resId, appVersion, versionList);

        if (!isModelMatched(modelInformation)) {
            HiAILog.d(TAG, "model is not matched");
            if (isNeedDownload(modelInformation)) {
                HiAILog.d(TAG, "model needs downloading");
                if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
                    HiAILog.i(TAG, "syncModel, AiEngineCenter is close");
                    return false;
                }
                downloadModel(packageName, modelId, resId);
            }
            return false;
        }
        return true;
    }

    @Override
    public ModelInformation assembleModelInformation(long modelId, String resId) {
        HiAILog.d(TAG, "assembleModelInformation: " + modelId);

        // Obtain current algorithm version
        int resourceVersion = AlgorithmVersion.getInstance().getAlgorithmVersion(resId);

        // get current app version in db
        int appVersion = ModelClientProxy.getInstance().getAppVersion(resId);
        // When they differ, the stored record is updated to the algorithm version, but the
        // returned record still carries the old appVersion, so the strategies see the mismatch on
        // this call.
        if (resourceVersion != appVersion) {
            ModelClientProxy.getInstance().updateResourceInformation(resId, resourceVersion);
            HiAILog.d(TAG, "app version is not the same: " + resId);
        }

        String modelPath = ModelClientProxy.getInstance().requestModelPath(modelId, false);

        // get supported app version in db
        List<String> versionList = ModelClientProxy.getInstance().getSupportedAppVersion(resId);

        return new ModelInformation(resourceVersion, appVersion, modelPath, versionList);
    }

    @Override
    public ModelInformation assembleModelInformation(long modelId, String resId, int appVersion,
            List<String> versionList) {
        HiAILog.d(TAG, "assembleModelInformation " + modelId);

        // Obtain current algorithm version
        int resourceVersion = AlgorithmVersion.getInstance().getAlgorithmVersion(resId);
        // Same update as the other overload, applied against the caller-supplied appVersion rather
        // than the stored one.
        if (resourceVersion != appVersion) {
            ModelClientProxy.getInstance().updateResourceInformation(resId, resourceVersion);
            HiAILog.d(TAG, "app version is not the same: " + resId);
        }

        String modelPath = ModelClientProxy.getInstance().requestModelPath(modelId, false);

        return new ModelInformation(resourceVersion, appVersion, modelPath, versionList);
    }

    @Override
    public boolean isModelMatched(ModelInformation modelInformation) {
        return mMatchModelStrategy.isModelMatched(modelInformation);
    }

    @Override
    public boolean isNeedDownload(ModelInformation modelInformation) {
        return mNeedDownloadStrategy.isNeedDownload(modelInformation);
    }

    /**
     * load model
     *
     * @param callPackageName package name of caller
     * @param callBack call back of caller
     * @param resourceList resources need to load
     */
    synchronized void loadModel(List<String> resourceList, String callPackageName, ILoadModelCallback callBack) {
        // The method is synchronized on the singleton, so throttling checks, callback registration
        // and download starts are serialized across concurrent callers.
        HiAILog.i(TAG, "loadModel:" + callPackageName);
        try {
            if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
                HiAILog.i(TAG, "loadModel, AiEngineCenter is closed");
                // Result code -10 with a null result is reported when the center is closed, and no
                // callback is registered.
                callBack.onResult(-10, null);
                return;
            }
            ModelRequestCallbackManager callbackManager = ModelRequestCallbackManager.getInstance();
            // Throttled callers get code 0 with a null result instead of a new download.
            if (!callbackManager.isClientCanRequest(callPackageName)) {
                HiAILog.i(TAG, "loadModel, client requests frequently:" + callPackageName);
                try {
                    callBack.onResult(0, null);
                    return;
                } catch (RemoteException error) {
                    HiAILog.d(TAG, "callback is error");
                }
            }
            // register records the callback and returns only the resources that still need a
            // download; an empty list means every requested resource is already queued, so nothing
            // new starts.
            List<String> needLoadResourceList = callbackManager.register(resourceList, callPackageName, callBack);
            if (needLoadResourceList.isEmpty()) {
                HiAILog.d(TAG, "loadModel, all resources are already in the queue");
                return;
            }
            HiAILog.d(TAG, "loadModel, need new download size is " + needLoadResourceList.size());
            // Downloads are started only for that subset, not for the full resourceList.
            downloadModel(needLoadResourceList, callPackageName);
        } catch (RemoteException error) {
            HiAILog.e(TAG, "loadModel, callback is error");
        }
    }

    @Override
    protected void setModelMetaDataPreset(ModelResource modelResource) {
        // Every model resource handled by this manager is marked as not preset.
        modelResource.setPreset(false);
    }

    @Override
    protected void setModelQueryResultUri(ModelQueryResult modelResult,
            String modelPath, String resourceName) {
        // Without a name no URI can be chosen, so the query result is left unchanged.
        if (resourceName == null) {
            HiAILog.e(TAG, "resourceName is null");
            return;
        }
        // Only voice wakeup resources get file URIs; the receiving package is one of two fixed
        // names chosen by RegionUtil.isAvailable(), and an empty Optional leaves the result's URI
        // unset.
        if (resourceName.startsWith(VOICE_WAKEUP)) {
            Optional<ArrayList<String>> optionalUri;
            if (RegionUtil.isAvailable()) {
                optionalUri = FileUtil2.grantFileUris(modelPath, "com.huawei.hiassistantoversea");
            } else {
                optionalUri = FileUtil2.grantFileUris(modelPath, "com.huawei.vassistant");
            }
            optionalUri.ifPresent(modelResult::setUri);
        }
    }

    boolean subscribeModel(String resourceName) {
        // The calling uid is logged before clearCallingIdentity, which would make later reads
        // return this process's uid.
        HiAILog.d(TAG, "subscribeModel, resourceName:" + resourceName + ", calling uid:" + Binder.getCallingUid());
        if (TextUtils.isEmpty(resourceName)) {
            HiAILog.e(TAG, "subscribeModel, invalid resourceName");
            return false;
        }
        // Database work below runs under this process's identity; the token must be restored on
        // every path, here directly for wakeup models or by the overload it is handed to.
        long callingIdentityToken = Binder.clearCallingIdentity();

        // subscribe voice wakeup model
        if (resourceName.startsWith(VOICE_WAKEUP)) {
            boolean result = subscribeVoiceWakeupModel(resourceName);
            Binder.restoreCallingIdentity(callingIdentityToken);
            return result;
        }
        // Ownership of the token passes to the overload for non-wakeup resources.
        return subscribeModel(resourceName, callingIdentityToken);
    }

    boolean unSubscribeModel(String resourceName) {
        HiAILog.d(TAG, "unSubscribeModel, resourceName:" + resourceName + ", calling uid:" + Binder.getCallingUid());
        if (TextUtils.isEmpty(resourceName)) {
            HiAILog.e(TAG, "unSubscribeModel, invalid resourceName");
            return false;
        }
        // Same identity handling as subscribeModel: restored here for wakeup models, otherwise
        // handed to the overload.
        long callingIdentityToken = Binder.clearCallingIdentity();
        // unsubscribe voice wakeup model
        if (resourceName.startsWith(VOICE_WAKEUP)) {
            // The name is not passed on; whichever wakeup record is stored is removed, since at
            // most one is kept.
            boolean result = unSubscribeVoiceWakeupModel();
            Binder.restoreCallingIdentity(callingIdentityToken);
            return result;
        }
        return unSubscribeModel(resourceName, callingIdentityToken);
    }

    /**
     * request downloading the model resource for the caller
     *
     * @param packageName package name of caller
     * @param modelId model id
     * @param resId resource id of the model
     */
    private void downloadModel(String packageName, long modelId, String resId) {
        // The caller's display name is resolved from its package name and sent with the request as
        // CallerInfo.
        String clientAppName = AppUtil.getClientAppName(AppContextHolder.getAppContext(), packageName);
        CallerInfo callerInfo = new CallerInfo(packageName, clientAppName);
        ModelResourceRequest modelResourceRequest = new ModelResourceRequest();
        modelResourceRequest.setCallerInfo(callerInfo);
        ResourceInfo resourceInfo = new ModelResourceInfo();
        resourceInfo.setOriginId(modelId);
        resourceInfo.setResourceId(resId);
        // A one-element list: each call requests exactly one model, identified by both its model
        // id and its resId.
        List resourceInfoList = new ArrayList<>(INIT_RESOURCE_LIST_SIZE);
        resourceInfoList.add(resourceInfo);
        modelResourceRequest.setModelResourceInfoList(resourceInfoList);
        // A new ModelDownloadImpl per request; its resourceDownload handles the actual transfer.
        new ModelDownloadImpl().resourceDownload(modelResourceRequest);
    }

    /**
     * subscribe voice wakeup model
     *
     * @param resourceName mode resource name
     * @return subscribe voice wakeup result: true (success), false (failed)
     */
    private boolean subscribeVoiceWakeupModel(String resourceName) {
        // Without a system context the database is not touched and the subscription fails.
        if (!AppContextHolder.hasSystemContext()) {
            HiAILog.e(TAG, "context is not ready");
            return false;
        }

        // current voice wakeup models in the db
        List<ModelResource> modelResourceList = ModelDataManager.getInstance().queryAllModelMetaData();

        if (modelResourceList != null && !modelResourceList.isEmpty()) {
            // Voice wakeup models: AI Engine ONLY manages one model metadata at a time.
            // If the to-be-subscribed model already exists, subscribe it;
            // other voice wakeup models met before it are deleted.
            for (ModelResource modelResource : modelResourceList) {
                String resourceNameInDb = modelResource.getResourceName();
                // Example: stored [voicewakeupA, other, voicewakeupB], subscribing voicewakeupB
                // deletes A, keeps other, then marks B subscribed and returns the update result.
                if (resourceName.equals(resourceNameInDb)) {
                    modelResource.setSubscribe(true);
                    return ModelDataManager.getInstance().updateModelMetaData(modelResource);
                }

                // Wakeup records before the match are deleted to keep a single wakeup entry;
                // non-wakeup records are left in place.
                if (resourceNameInDb.startsWith(VOICE_WAKEUP)) {
                    ModelDataManager.getInstance().deleteModelMetaData(resourceNameInDb);
                } else {
                    // only voice wakeup models are needed to be unsubscribed when subscribing the wakeup model
                    HiAILog.d(TAG, "subscribeVoiceWakeupModel, not voice wakeup model:" + resourceNameInDb);
                }
            }

            // The to-be-subscribed wakeup model doesn't exist, create metadata of the new wakeup model.
            ModelResource newModelResource = new ModelResource(resourceName);
            newModelResource.setPreset(false);
            newModelResource.setSubscribe(true);
            return ModelDataManager.getInstance().updateModelMetaData(newModelResource);
        }

        // the model metadata list in db is empty
        ModelResource newModelResource = new ModelResource();
        newModelResource.setResourceName(resourceName);
        newModelResource.setPreset(false);
        newModelResource.setSubscribe(true);
        return ModelDataManager.getInstance().updateModelMetaData(newModelResource);
    }

    /**
     * unsubscribe voice wakeup model
     *
     * @return true(success), false(failed);
     */
    private boolean unSubscribeVoiceWakeupModel() {
        if (!AppContextHolder.hasSystemContext()) {
            HiAILog.e(TAG, "context is not ready");
            return false;
        }

        // current voice wakeup models in the db
        List<ModelResource> modelResourceList = ModelDataManager.getInstance().queryAllModelMetaData();

        // Nothing stored means nothing to unsubscribe, so this counts as success.
        if (modelResourceList == null || modelResourceList.isEmpty()) {
            HiAILog.e(TAG, "unSubscribeVoiceWakeupModel, invalid modelMetaDataList");
            return true;
        }

        // Voice wakeup models: AI Engine ONLY manages one model metadata at a time.
        for (ModelResource modelResource : modelResourceList) {
            String resourceNameInDb = modelResource.getResourceName();
            // Only the first wakeup record is removed, files first and then metadata; the result
            // is that of the metadata delete.
            if (resourceNameInDb.startsWith(VOICE_WAKEUP)) {
                FileUtil2.deleteRecursively(modelResource.getModelPath());
                return ModelDataManager.getInstance().deleteModelMetaData(resourceNameInDb);
            }
        }

        // unsubscribe success without doing anything if there is no voice wakeup model in the AI Engine
        return true;
    }

    /**
     * Runnable that inserts plugin resources on every run, then syncs algorithm versions only when
     * the strategy reports a version change.
     */
    private static final class AlgorithmVersionAndPluginResourceSync implements Runnable {
        private IModelContract.ISyncStrategy mSyncStrategy;

        AlgorithmVersionAndPluginResourceSync(IModelContract.ISyncStrategy syncStrategy) {
            mSyncStrategy = syncStrategy;
        }

        @Override
        public void run() {
            ModelClientProxy modelClientProxy = ModelClientProxy.getInstance();
            modelClientProxy.insertPluginResources();
            syncAlgorithmVersionWhenNecessary();
        }

        /**
         * sync algorithm version, if necessary
         */
        private void syncAlgorithmVersionWhenNecessary() {
            if (mSyncStrategy.isNecessaryToSync()) {
                syncAlgorithmVersion();
            }
        }

        /**
         * Obtain the versions of the algorithms, sync them and record the current app version
         */
        private void syncAlgorithmVersion() {
            Map<String, AlgorithmVersion.ModelInfo> algorithmMap =
                AlgorithmVersion.getInstance().getAlgorithmVersionMap();
            // An empty or null map skips both the push and the recording, so the strategy still
            // reports a needed sync next time.
            if (!isValidAlgorithmVersionMap(algorithmMap)) {
                HiAILog.e(TAG, "algorithmMap is illegal");
                return;
            }
            ModelClientProxy.getInstance().syncAlgorithmVersion(algorithmMap);
            // The version code is recorded after the push without checking syncAlgorithmVersion's
            // return value.
            recordCurrentAppVersion();
        }

        private boolean isValidAlgorithmVersionMap(Map<String, AlgorithmVersion.ModelInfo> algorithmMap) {
            return algorithmMap != null && algorithmMap.size() > 0;
        }

        private void recordCurrentAppVersion() {
            if (mSyncStrategy == null) {
                HiAILog.e(TAG, "mSyncStrategy is null");
                return;
            }
            mSyncStrategy.syncSuccess();
        }
    }

    /**
     * Posted by syncAlgorithmVersion; records the sync only after ModelClientProxy accepts the
     * version map.
     */
    private static final class SyncAlgorithmRunnable implements Runnable {
        private IModelContract.ISyncStrategy mSyncStrategy;

        SyncAlgorithmRunnable(IModelContract.ISyncStrategy syncStrategy) {
            mSyncStrategy = syncStrategy;
        }

        @Override
        public void run() {
            Map<String, AlgorithmVersion.ModelInfo> algorithmMap =
                AlgorithmVersion.getInstance().getAlgorithmVersionMap();
            if (algorithmMap == null || algorithmMap.size() <= 0) {
                HiAILog.e(TAG, "algorithmMap is illegal");
                return;
            }
            // A failed push leaves the stored version code unchanged, so the next
            // syncAlgorithmVersion call posts another attempt.
            if (!ModelClientProxy.getInstance().syncAlgorithmVersion(algorithmMap)) {
                HiAILog.d(TAG, "sync algorithm version failed");
                return;
            }
            if (mSyncStrategy == null) {
                HiAILog.e(TAG, "mSyncStrategy is null");
                return;
            }
            // The stored code now equals the installed one, so isNecessaryToSync stays false until
            // the app version changes.
            mSyncStrategy.syncSuccess();
        }
    }

    private static final class InstanceHolder {
        private static final ModelManager INSTANCE = new ModelManager();
    }
}
