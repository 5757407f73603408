/*
 * Keeps track of clients waiting on resource-package downloads and sends download progress and
 * results back to their Binder callbacks. register files a client's callback under each resource
 * id in its request, marks the client package as busy and stores a ResPackageDownloadStatus that
 * holds the ids still pending for that callback. broadcastProgress forwards a status to every
 * callback waiting on one id and leaves them registered. broadcastResult detaches the callbacks
 * for that id and adds a ResPackageLoadResult to each callback's status; once a status has no
 * pending ids, the whole result list goes to the client and its entries are cleared. One shared
 * instance holds all this state in concurrent maps, but each per-id callback list is a plain
 * ArrayList.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload;

import android.os.RemoteException;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadReport;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ResPackageRequestCallbackManager
 */
public class ResPackageRequestCallbackManager {
    private static final String TAG = "ResPackageRequestCallbackManager";

    /**
     * CLIENT_LIST_INIT_CAPACITY
     */
    public static final int CLIENT_LIST_INIT_CAPACITY = 16;

    /**
     * RESID_LIST_INIT_CAPACITY
     */
    public static final int RESID_LIST_INIT_CAPACITY = 16;

    private static final int EMPTY_SIZE = 0;

    /**
     * Most recent caller, replaced by every register call and by setCurrentCallerInfo, so it
     * describes only the latest request and not any earlier one still downloading.
     */
    private CallerInfo currentCallerInfo;

    /**
     * One status per callback object; registering the same callback a second time replaces its
     * earlier status. An entry is removed in callback() once all of the callback's ids have
     * reported.
     */
    private Map<ILoadResPackageCallback, ResPackageDownloadStatus> mDownloadStatusMap =
            new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY);

    /**
     * client packages with a download in progress
     */
    private Set<String> mDownloadClientPackage = Collections
            .newSetFromMap(new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY));

    /**
     * Packages with a query registered; isCanQuery returns false while a package is in this set.
     */
    private Set<String> mQueryClientPackage = Collections
            .newSetFromMap(new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY));

    /**
     * Resource id to the callbacks waiting on it. A callback appears under every id of its
     * request, and the whole entry is removed when the result for that id is broadcast.
     */
    private Map<String, List<ILoadResPackageCallback>> mDownloadingCallbackMap =
            new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY);

    /**
     * Start time in milliseconds for each resource id, stamped when the first callback registers
     * for it. dispatchResult reads it to compute cost, and broadcastResult removes it afterwards.
     */
    private Map<String, Long> mDownloadTimeRecord = new ConcurrentHashMap<>(CLIENT_LIST_INIT_CAPACITY);

    /**
     * JVM class initialization creates INSTANCE once, lazily, on the first getInstance call.
     */
    private static final class InstanceHolder {
        static final ResPackageRequestCallbackManager INSTANCE = new ResPackageRequestCallbackManager();
    }

    private void reportProgress(int progress, ILoadResPackageCallback resPackageLoadResultCallback) {
        callbackOnProgress(resPackageLoadResultCallback, progress);
    }

    /**
     * Records one resource's outcome for one callback. If that callback has no status, for example
     * because it has already finished, the call does nothing. Example: a request for ids A and B;
     * A arrives with code 1, leaving {B} pending with no callback; B arrives with code 0, leaving
     * {} and clearing isAllSuccess, so the client receives -2 and both results.
     */
    private void dispatchResult(ResDetail resDetail, int checkResCode, String path,
            ILoadResPackageCallback resPackageLoadResultCallback) {
        ResPackageDownloadStatus download = this.mDownloadStatusMap.get(resPackageLoadResultCallback);
        if (download != null) {
            download.removeResId(resDetail.getResId());
            // Any code other than 1 counts as a failure. Nothing in this class sets the flag back
            // to true, so a single failure decides the final code.
            if (checkResCode != 1) {
                download.setIsAllSuccess(false);
                HiAILog.i(TAG, "some resource id is error" + resDetail.getResId());
            }
            ResPackageLoadResult packageLoadResult = new ResPackageLoadResult();
            packageLoadResult.setResId(resDetail.getResId());
            packageLoadResult.setResSize(resDetail.getResSize());
            packageLoadResult.setResVersion(resDetail.getResVersion());
            packageLoadResult.setDomain(resDetail.getDomain());
            packageLoadResult.setResUrl(resDetail.getResUrl());
            packageLoadResult.setResultCode(checkResCode);
            packageLoadResult.setResFilePath(path);
            download.addResPackageResult(packageLoadResult);
            HiAILog.d(TAG, "broadcast result,package name is " + download.getClientPackageName() + " res id is "
                    + resDetail.getResId());
            // Time is measured from the first registration for this id, so a client that joined a
            // download already running gets the cost counted from the earlier start.
            long costTime = System.currentTimeMillis() - mDownloadTimeRecord.get(resDetail.getResId());
            ResourceDownloadReport.downloadRequestReport(checkResCode, download.mClientPackageName,
                    resDetail.getResId(), costTime);
            // The aggregated reply is sent only when this callback's last pending id has been
            // removed.
            if (download.isDownloadFinished()) {
                HiAILog.d(TAG, "download is finished,package name is " + download.getClientPackageName());
                // 1: every resource succeeded, -2: at least one resource failed
                callback(resPackageLoadResultCallback,
                        !download.getIsAllSuccess() ? -2
                                : 1, download.getResPackageResult(),
                        download.mClientPackageName);
            }
        }
    }

    /**
     * Sends the final reply. The status and the busy package are cleared before delivery, so the
     * client can request again even if its binder is dead or onResult throws.
     */
    private void callback(
                          ILoadResPackageCallback callback, int result, List<ResPackageLoadResult> resultList,
                          String clientPackageName) {
        mDownloadStatusMap.remove(callback);
        mDownloadClientPackage.remove(clientPackageName);
        HiAILog.d(TAG, "mDownloadClientPackage remove : " + clientPackageName);
        // A dead binder skips delivery without logging, and a RemoteException is logged and
        // swallowed.
        if (callback.asBinder().isBinderAlive()) {
            HiAILog.i(TAG, "callback to " + clientPackageName);
            try {
                callback.onResult(result, resultList);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "callback onResult is error");
            }
        }
    }

    /**
     * Progress goes only to live binders; a RemoteException is logged and does not stop the
     * caller's loop.
     */
    private void callbackOnProgress(ILoadResPackageCallback callback, int status) {
        if (callback.asBinder().isBinderAlive()) {
            try {
                callback.onProgress(status);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "callback onProgress is error");
            }
        }
    }

    /**
     * Request-level broadcasts carry no file path, so the results they create have a null path.
     */
    private void broadcastDetail(int result, ResDetail detail) {
        this.broadcastResult(detail, result, null);
    }

    /**
     * get InstanceHolder
     *
     * @return ResPackageRequestCallbackManager
     */
    public static ResPackageRequestCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the live registered list, not a copy, or a new empty list. It does not remove
     * anything, so progress can be reported many times for one id.
     */
    private List<ILoadResPackageCallback> getRegisterCallback(String resId) {
        HiAILog.d(TAG, "getRegisterCallback, resId " + resId);
        List<ILoadResPackageCallback> callbackList = mDownloadingCallbackMap.get(resId);
        if (callbackList == null) {
            HiAILog.e(TAG, "unregisterCallback, callbackList is null");
            callbackList = new ArrayList<>(0);
        }
        return callbackList;
    }

    /**
     * The first registration for an id creates the list and stamps the start time. Later ones
     * append to the same list and keep the original time. Duplicates are not filtered, so
     * registering the same callback twice for an id lists it twice.
     */
    private void registerCallback(String resId, ILoadResPackageCallback callback) {
        List<ILoadResPackageCallback> callbackList = mDownloadingCallbackMap.get(resId);
        if (callbackList == null) {
            HiAILog.d(TAG, "registerCallback, callbackList is init");
            callbackList = new ArrayList<>(CLIENT_LIST_INIT_CAPACITY);
            mDownloadTimeRecord.put(resId, System.currentTimeMillis());
        }
        callbackList.add(callback);
        mDownloadingCallbackMap.put(resId, callbackList);
        HiAILog.d(TAG, "registerCallback success");
    }

    /**
     * Removing the entry while returning it means each registration receives one result per id;
     * later broadcasts for that id find nothing.
     */
    private List<ILoadResPackageCallback> unregisterCallback(String resId) {
        HiAILog.d(TAG, "unregisterCallback, resId " + resId);
        List<ILoadResPackageCallback> callbackList = mDownloadingCallbackMap.get(resId);
        if (callbackList == null) {
            HiAILog.e(TAG, "unregisterCallback, callbackList is null");
            return new ArrayList<>(EMPTY_SIZE);
        }
        return mDownloadingCallbackMap.remove(resId);
    }

    /**
     * register ResPackageDetail
     * <p>
     * registers the callback for every resource id of the request
     *
     * @param request       request
     * @param callerInfo    callerInfo
     * @param resPackageLoadResultCallback resPackageLoadResultCallback
     */
    public void register(ResPackageRequest request, CallerInfo callerInfo,
            ILoadResPackageCallback resPackageLoadResultCallback) {
        // Resource ids in the request may repeat. For [A, A, B] the callback is listed twice under
        // A, while the pending set built below collapses to {A, B}.
        HiAILog.d(TAG, "register:" + callerInfo.getClientPackageName());
        List<String> allNeedDownloadResId = new ArrayList<>();
        for (ResDetail resDetail : request.getResDetails()) {
            allNeedDownloadResId.add(resDetail.getResId());
            registerCallback(resDetail.getResId(), resPackageLoadResultCallback);
        }
        currentCallerInfo = callerInfo;
        mDownloadClientPackage.add(currentCallerInfo.getClientPackageName());
        HiAILog.d(TAG, "mDownloadClientPackage add : " + currentCallerInfo.getClientPackageName());
        // The HashSet removes duplicate ids, so each distinct id has to report once before the
        // download counts as finished.
        Set<String> needDownloadResIdSet = new HashSet<>(allNeedDownloadResId);
        List<ResPackageLoadResult> resIdResultListMap = new ArrayList<>(RESID_LIST_INIT_CAPACITY);
        ResPackageDownloadStatus resPackageDownloadStatus = new ResPackageDownloadStatus(needDownloadResIdSet,
                currentCallerInfo.getClientPackageName(), resIdResultListMap);
        mDownloadStatusMap.put(resPackageLoadResultCallback, resPackageDownloadStatus);
    }

    /**
     * registerQueryClient
     *
     * @param clientPackageName clientPackageName
     */
    public void registerQueryClient(String clientPackageName) {
        mQueryClientPackage.add(clientPackageName);
    }

    /**
     * remove Client
     *
     * @param clientPackageName clientPackageName
     */
    public void removeQueryRegister(String clientPackageName) {
        mQueryClientPackage.remove(clientPackageName);
    }

    public CallerInfo getCurrentCallerInfo() {
        return currentCallerInfo;
    }

    public void setCurrentCallerInfo(CallerInfo callerInfo) {
        this.currentCallerInfo = callerInfo;
    }

    /**
     * whether the client has no query registered
     *
     * @param clientPackageName clientPackageName
     * @return boolean
     */
    public boolean isCanQuery(String clientPackageName) {
        if (mQueryClientPackage.contains(clientPackageName)) {
            return false;
        }
        return true;
    }

    /**
     * isClientCanRequest
     *
     * @param clientPackageName clientPackageName
     * @return boolean
     */
    public boolean isClientCanRequest(String clientPackageName) {
        HiAILog.d(TAG,
                "mDownloadClientPackage contains : " + clientPackageName + " "
                        + mDownloadClientPackage.contains(clientPackageName));
        if (mDownloadClientPackage.contains(clientPackageName)) {
            return false;
        }
        return true;
    }

    /**
     * broadcast error resource request info to caller
     */
    public void broadcastErrorResult(ILoadResPackageCallback loadResCallback, int result) {
        try {
            loadResCallback.onResult(result, null);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "ILoadResPackageCallback is error");
        }
    }

    /**
     * broadcastProgress
     *
     * @param detail detail
     * @param status status
     */
    public void broadcastProgress(ResDetail detail, int status) {
        // Errors only when no callbacks are registered for the id; the callbacks stay registered
        // after progress is sent.
        List<ILoadResPackageCallback> callbackList = getRegisterCallback(detail.getResId());
        if (callbackList == null || callbackList.isEmpty()) {
            HiAILog.e(TAG, "callback list is null ");
            return;
        }
        callbackList.stream().forEach(callback -> reportProgress(status, callback));
    }

    /**
     * broadcastResult
     *
     * @param resDetail    resDetail
     * @param result       result
     * @param path         path
     */
    public void broadcastResult(ResDetail resDetail, int result, String path) {
        if (resDetail == null) {
            HiAILog.e(TAG, "broadcastResult detail is null ");
            return;
        }
        HiAILog.d(TAG, "broadcastResult,resId " + resDetail.getResId());
        // Unregistering first means a second result for the same id finds no callbacks and returns
        // early.
        List<ILoadResPackageCallback> callbackList = unregisterCallback(resDetail.getResId());
        if (callbackList == null || callbackList.isEmpty()) {
            HiAILog.e(TAG, "callback list is null ");
            return;
        }
        callbackList.stream().forEach(callback -> dispatchResult(resDetail, result, path, callback));
        // Removed only after dispatch, because dispatchResult reads this start time to compute the
        // cost.
        mDownloadTimeRecord.remove(resDetail.getResId());
    }

    /**
     * broadcast resource info to caller
     */
    public void broadcastResult(ResPackageRequest resPackageRequest, int result) {
        if (!resPackageRequest.getResDetails().isEmpty()) {
            resPackageRequest.getResDetails().stream().forEach(resDetail -> broadcastDetail(result, resDetail));
        }
    }

    /**
     * inner classs ResPackageDownloadStatus
     *
     */
    public static class ResPackageDownloadStatus {
        private Set<String> mNeedDownloadSet;

        private String mClientPackageName;

        /**
         * Starts true; dispatchResult only ever sets it to false.
         */
        private boolean isAllSuccess = true;

        private List<ResPackageLoadResult> mResPackageLoadResults;

        /**
         * constructor
         *
         * @param needDownloadSet      needDownloadSet
         * @param clientPackageName    clientPackageName
         * @param resPackageLoadResult resPackageLoadResult
         */
        public ResPackageDownloadStatus(Set<String> needDownloadSet, String clientPackageName,
                List<ResPackageLoadResult> resPackageLoadResult) {
            this.mNeedDownloadSet = needDownloadSet;
            this.mClientPackageName = clientPackageName;
            this.mResPackageLoadResults = resPackageLoadResult;
        }

        /**
         * Creates the list if it was built with null, so results can still be added.
         */
        public void addResPackageResult(ResPackageLoadResult resPackageLoadResult) {
            if (mResPackageLoadResults == null) {
                mResPackageLoadResults = new ArrayList<>(RESID_LIST_INIT_CAPACITY);
            }
            mResPackageLoadResults.add(resPackageLoadResult);
        }

        public String getClientPackageName() {
            return mClientPackageName;
        }

        public boolean getIsAllSuccess() {
            return isAllSuccess;
        }

        public List<ResPackageLoadResult> getResPackageResult() {
            return mResPackageLoadResults;
        }

        /**
         * A null pending set counts as finished.
         */
        public boolean isDownloadFinished() {
            return mNeedDownloadSet == null ? true : mNeedDownloadSet.isEmpty();
        }

        public void removeResId(String resId) {
            mNeedDownloadSet.remove(resId);
        }

        public void setIsAllSuccess(boolean needDownloadSet) {
            isAllSuccess = needDownloadSet;
        }
    }
}
