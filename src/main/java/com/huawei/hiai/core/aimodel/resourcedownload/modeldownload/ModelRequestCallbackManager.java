/*
 * Singleton bookkeeping that ties client callbacks to model resource ids during downloads and
 * reports results back over Binder. register marks the client as busy and creates a
 * ModelDownloadStatus holding its pending ids. It appends the callback to each id's list and
 * returns only the ids nobody was already downloading. broadcastResult for an id later removes
 * that id's callback list, records one result per waiting callback and reports timing. Once a
 * client's pending set is empty, it sends one combined onResult and frees the client. The four
 * maps are concurrent, but each per-id callback list is a plain ArrayList.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.modeldownload;

import android.os.RemoteException;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadReport;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelLoadResult;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.model.ModelDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModelRequestCallbackManager {
    private static final String TAG = "ModelRequestCallbackManager";

    private static final int EMPTY_SIZE = 0;

    public static final int CLIENT_LIST_INIT_CAPACITY = 16;

    public static final int RESID_LIST_INIT_CAPACITY = 16;

    private static final int FIRST_INDEX = 0;

    /**
     * Progress of each callback's request. An entry is removed once that callback has been
     * answered or found dead, so later results for it are ignored.
     */
    private Map<ILoadModelCallback, ModelDownloadStatus> mDownloadStatusMap = new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY);

    /**
     * Clients with a request in flight. isClientCanRequest refuses them until callback removes the
     * package name.
     */
    private Set<String> mRequestingClientPackage = Collections.newSetFromMap(new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY));

    /**
     * Maps a resource id to every callback waiting on it. A present key means a download for that
     * id is already under way, which register uses to avoid starting it twice.
     */
    private Map<String, List<ILoadModelCallback>> mDownloadingCallbackMap = new ConcurrentHashMap<>(RESID_LIST_INIT_CAPACITY);

    /**
     * Start time per resource id, set when the first callback registers for it. Elapsed download
     * time is reported from this value.
     */
    private Map<String, Long> mDownloadTimeRecord = new ConcurrentHashMap<>(RESID_LIST_INIT_CAPACITY);

    public static ModelRequestCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The callback entry and the client package are removed in every outcome: success,
     * RemoteException, or dead binder. This lets the client request again.
     */
    private void callback(ILoadModelCallback iLoadModelCallback, int resultCode,
                          List<ModelLoadResult> modelLoadResults, String clientPackageName) {
        if (iLoadModelCallback.asBinder().isBinderAlive()) {
            HiAILog.i(TAG, "callback to " + clientPackageName);
            try {
                iLoadModelCallback.onResult(resultCode, modelLoadResults);
            } catch (RemoteException e) {
                HiAILog.d(TAG, "callback is error");
            } finally {
                HiAILog.d(TAG, "remove mDownloadingCallbackMap&mRequestingClientPackageMap");
                mDownloadStatusMap.remove(iLoadModelCallback);
                mRequestingClientPackage.remove(clientPackageName);
            }
        } else {
            HiAILog.d(TAG, "callback is error");
            mDownloadStatusMap.remove(iLoadModelCallback);
            mRequestingClientPackage.remove(clientPackageName);
        }
    }

    /**
     * The start time is recorded only when the id has no list yet, so a client joining a running
     * download shares the first client's start time. put stores the same list again when it
     * already existed.
     */
    private void registerCallback(final String resId, ILoadModelCallback iCallback) {
        List<ILoadModelCallback> callbackList = mDownloadingCallbackMap.get(resId);
        if (callbackList == null) {
            HiAILog.d(TAG, "registerCallback, callbackList is init");
            callbackList = new ArrayList<>(CLIENT_LIST_INIT_CAPACITY);
            // record download start time
            mDownloadTimeRecord.put(resId, System.currentTimeMillis());
        }
        callbackList.add(iCallback);
        mDownloadingCallbackMap.put(resId, callbackList);
        HiAILog.d(TAG, "registerCallback success");
    }

    /**
     * Returns the removed list, or an empty list when nothing was registered, so the caller treats
     * both cases alike.
     */
    private List<ILoadModelCallback> unregisterCallback(String resId) {
        HiAILog.d(TAG, "unregisterCallback, resId " + resId);
        List<ILoadModelCallback> callbackList = mDownloadingCallbackMap.get(resId);
        if (callbackList == null) {
            HiAILog.e(TAG, "unregisterCallback, callbackList is null");
            return new ArrayList<>(EMPTY_SIZE);
        }
        return mDownloadingCallbackMap.remove(resId);
    }

    /**
     * Callbacks with no status (already answered) are skipped. A result of 1 records the first
     * metadata version code, or 0 when there is none. Any other code forces version 0 and marks
     * the client's whole request as failed. Example: a client asks for A and B; A returns 1 and B
     * returns -8. After B the pending set is empty, so onResult is sent with -2 and both results.
     */
    private void broadcastResultToCallback(String resId, int resultCode, String resultMsg, ILoadModelCallback callback) {
        ModelDownloadStatus status = mDownloadStatusMap.get(callback);
        if (status != null) {
            status.removeResId(resId);
            List<ModelResource> modelMetadata =  ModelDataManager.getInstance().queryModelMetaData(resId);
            int versionCode = (modelMetadata == null || modelMetadata.size() <= 0) ?
                    0 : modelMetadata.get(FIRST_INDEX).getVersionCode();
            if (resultCode != 1) {
                versionCode = 0;
                status.setIsAllSuccess(false);
                HiAILog.i(TAG, "some resource id is error" + resId);
            }
            status.addModelResult(new ModelLoadResult(resId, resultCode, versionCode, resultMsg));
            HiAILog.d(TAG, "broadcast result,package name is " + status.getClientPackageName() + "res id is " + resId);
            // Needs the start time still to be present; broadcastResult removes it only after
            // every callback for this id is handled.
            long downloadTime = System.currentTimeMillis() - mDownloadTimeRecord.get(resId);
            ResourceDownloadReport.downloadRequestReport(resultCode, status.mClientPackageName, resId, downloadTime);
            if (status.isDownloadFinished()) {
                HiAILog.d(TAG, "download is finished,package name is " + status.getClientPackageName());
                // The combined code is 1 only when every id in the client's request succeeded;
                // otherwise it is -2.
                callback(callback, status.getIsAllSuccess() ? 1 : -2,
                        status.getModelResult(), status.mClientPackageName);
            }
        }
    }

    /**
     * No error message is available at this level, so resultMsg is null.
     */
    private void broadcastResultForInfo(int resultCode, ModelResourceInfo modelResourceInfo) {
        broadcastResult(modelResourceInfo.getResourceId(), resultCode, null);
    }

    /**
     * Start downloading and broadcast the download status
     *
     * @param resultCode Download status 1 success, otherwise failed
     * @param resultMsg download error message
     */
    public void broadcastResult(String resId, int resultCode, String resultMsg) {
        HiAILog.d(TAG, "broadcastResult,resId " + resId);
        // The list is removed before any client is answered, so a repeated broadcast for the same
        // id finds it empty and returns early.
        List<ILoadModelCallback> callbackList = unregisterCallback(resId);
        if (callbackList == null || callbackList.isEmpty()) {
            HiAILog.i(TAG, "callback list is null ");
            return;
        }
        callbackList.stream().forEach(callback ->
                broadcastResultToCallback(resId, resultCode, resultMsg, callback));
        // remove the download start time
        mDownloadTimeRecord.remove(resId);
    }

    /**
     * whether client can request
     *
     * @return Indicates whether the client of the ipc module can request the download model interface, true can
     * request, false cannot request.
     */
    public boolean isClientCanRequest(String clientPackageName) {
        // A client with an unanswered request is refused until its callback has been sent or
        // dropped.
        return !mRequestingClientPackage.contains(clientPackageName);
    }

    /**
     * Duplicate ids collapse in the HashSet, so each id is registered once per call. Ids already
     * being downloaded only gain this callback, and only new ids are returned. A second register
     * with the same callback object replaces its earlier status.
     */
    public List<String> register(List<String> resIdList, String clientPackageName, ILoadModelCallback iCallback) {
        HiAILog.d(TAG, "register:" + clientPackageName);
        mRequestingClientPackage.add(clientPackageName);
        Set<String> resIdSet = new HashSet<>(resIdList);
        ArrayList<ModelLoadResult> modelResults = new ArrayList<>(RESID_LIST_INIT_CAPACITY);
        ModelDownloadStatus status = new ModelDownloadStatus(resIdSet, clientPackageName, modelResults);
        mDownloadStatusMap.put(iCallback, status);

        List<String> needDownLoadList = new ArrayList<>(RESID_LIST_INIT_CAPACITY);
        for (String resId : resIdSet) {
            // Must be checked before registerCallback, because registerCallback creates the key.
            if (!mDownloadingCallbackMap.containsKey(resId)) {
                HiAILog.d(TAG, "need new download" + resId);
                needDownLoadList.add(resId);
            }
            HiAILog.d(TAG, "register callback" + resId);
            registerCallback(resId, iCallback);
        }
        return needDownLoadList;
    }

    /**
     * Start downloading and broadcast the download status
     *
     * @param resultCode Download status 1 success, otherwise failed
     */
    public void broadcastResult(ModelResourceRequest modelResourceRequest, int resultCode) {
        // Each id is broadcast by itself, so the code reaches every client waiting on that id, not
        // only the one that sent this request.
        if (!modelResourceRequest.getModelResourceInfoList().isEmpty()) {
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo ->
                    broadcastResultForInfo(resultCode, modelResourceInfo));
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        static final ModelRequestCallbackManager INSTANCE = new ModelRequestCallbackManager();
    }

    /**
     * One client's request: the ids still pending, whether every result so far was a success, and
     * the results collected so far to send back.
     */
    public static class ModelDownloadStatus {
        private Set<String> mNeedDownloadSet;

        private boolean isAllSuccess = true;

        private String mClientPackageName;

        private List<ModelLoadResult> mModelLoadResults;

        public ModelDownloadStatus(Set<String> needDownloadSet, String clientName, List<ModelLoadResult> modelLoadResults) {
            mNeedDownloadSet = needDownloadSet;
            mClientPackageName = clientName;
            mModelLoadResults = modelLoadResults;
        }

        public void addModelResult(ModelLoadResult modelResult) {
            if (mModelLoadResults == null) {
                mModelLoadResults = new ArrayList<>(RESID_LIST_INIT_CAPACITY);
            }
            mModelLoadResults.add(modelResult);
        }

        public String getClientPackageName() {
            return mClientPackageName;
        }

        public boolean getIsAllSuccess() {
            return isAllSuccess;
        }

        public List<ModelLoadResult> getModelResult() {
            return mModelLoadResults;
        }

        /**
         * A null pending set counts as finished.
         */
        public boolean isDownloadFinished() {
            if (mNeedDownloadSet == null) {
                return true;
            }
            return mNeedDownloadSet.isEmpty();
        }

        public void removeResId(String resId) {
            mNeedDownloadSet.remove(resId);
        }

        public void setIsAllSuccess(boolean isAllSuccess) {
            this.isAllSuccess = isAllSuccess;
        }
    }
}
