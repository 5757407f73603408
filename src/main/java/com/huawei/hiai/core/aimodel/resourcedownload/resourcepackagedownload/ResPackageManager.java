/*
 * Manages a client app's resource packages: it checks, deletes, loads, downloads and queries them.
 * Deletion checks the local KV metadata, deletes that metadata, unregisters the package and then
 * removes its directory under the files dir. Both loadResPackage and getResPackage pass the
 * engine-center switch and the request-frequency gate before downLoadResPackage converts the
 * requests and hands them to ResPackageDownloadImpl. getResPackage wraps the client callback in
 * LoadResPackageCallback, and two maps keyed by calling package name hold the in-flight request
 * until its result arrives. queryResInfo merges locally granted file URIs with a remote query that
 * runs on a thread pool under a timeout.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload;

import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.download.ResPackageDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.ids.sdk.kv.bean.ResMetaDataValues;
import com.huawei.ids.sdk.kv.builder.EntitiesResMetaDataBuilder;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;
import com.huawei.hiai.pdk.respackage.IGetResPackageCallback;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageGetResult;
import com.huawei.hiai.pdk.respackage.ResPackageInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.GsonUtil2;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.ids.adapter.BeanConverter;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestMessage;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.bean.ResPackageRequestCore;
import com.huawei.ids.core.resource.utils.RequestUtil;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

/**
 * ResPackageManager is the manager class of resPackages.
 *
 */
public class ResPackageManager {
    private static final String TAG = "ResPackageManager";

    /**
     * Index of the directory name directly below "path2" after getResPackageRootDirectory splits
     * the path on "/".
     */
    private static final int RES_PACKAGE_DIRECTORY_STRING_INDEX = 1;

    /**
     * At least two segments are needed so that RES_PACKAGE_DIRECTORY_STRING_INDEX exists in the
     * split array.
     */
    private static final int SPLIT_STRING_ARRAY_MIN_LENGTH = 2;

    private static final String RES_PACKAGE_DOWNLOAD_PATH = "/respackage/";

    /**
     * Relative to the app files dir; deleteResPackageFile and getResUrlMap both append a package
     * directory name to it.
     */
    private static final String RES_SAVE_FILE_PATH = "/respackage/path2/";

    /**
     * default domain
     */
    private static final String DEFAULT_TYPE_HIAI = "hiai";

    /**
     * default value of device type, rom version, os version and product name
     */
    private static final String DEFAULT_IDS_STR = "common";

    /**
     * timeout of the resource query in seconds
     */
    private static final long REQUEST_TIME_OUT = 8L;

    /**
     * Full progress of one package; the combined progress in LoadResPackageCallback also uses it
     * to move on to the next package.
     */
    private static final int MAX_PROGRESS = 100;

    /**
     * Maps a calling package name to the pid string of the process whose getResPackage request is
     * in flight; it is written together with mGetResCallbacks and cleared with it in
     * LoadResPackageCallback.onResult.
     */
    private HashMap<String, String> mRequestPackageUids = new HashMap<>();
    /**
     * Maps a calling package name to the wrapper that relays progress and result for its in-flight
     * request, so a later call from another pid of the same package can take over the callback.
     */
    private HashMap<String, LoadResPackageCallback> mGetResCallbacks = new HashMap<>();

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private ResPackageManager() {
    }

    /**
     * get instance
     *
     * @return ResPackageManager
     */
    public static ResPackageManager getInstance() {
        // The holder class is initialized on the first call, so the singleton is created lazily
        // and once, by the class-loading rules.
        return InstanceHolder.INSTANCE;
    }

    /**
     * delete ResPackage
     *
     * @param resId        resource id
     * @param packageName client package name
     * @return true if success, else false
     */
    public boolean deleteResPackage(String resId, String packageName) {
        HiAILog.i(TAG, "delete resPackage is called");
        // Empty arguments are rejected before any database access.
        if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(packageName)) {
            HiAILog.e(TAG, "resId or packageName is empty");
            return false;
        }
        // Existence is checked first, so nothing is deleted when no metadata row matches this
        // resId and package pair.
        if (!queryResPackage(resId, packageName)) {
            HiAILog.i(TAG, "current resId query database is does not exist");

            return false;
        }
        // Metadata and files go before the package is unregistered; if the metadata delete fails,
        // the method returns false and the registration is left in place.
        if (!deleteResMetaDataByResId(resId, packageName)) {
            HiAILog.i(TAG, "delete ResMetaData ByResId is failed");
            return false;
        }
        int resultCode = new EntitiesResPackagesBuilder.LocalUnRegisterBuilder().setResId(resId)
            .setCallingUid(packageName).build().execute(AppContextHolder.getTopUserContext());
        // A result code of 0 from the unregister builder is treated as success.
        return resultCode == 0;
    }

    /**
     * use to check resourceId exit in database
     *
     * @param resId        resourceID
     * @param packageName clientPackageName
     * @return return resid exit result, true if exit, else false
     */
    public boolean queryResPackage(String resId, String packageName) {
        if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(packageName)) {
            HiAILog.e(TAG, "resId or packageName is empty");

            return false;
        }
        // Returns true only when at least one metadata row matches both the resId and the calling
        // package name.
        List<ResMetaDataValues> resMetaDataList = new EntitiesResMetaDataBuilder.LocalQueryBuilder().
            setResId(resId).setCallingUid(packageName).build().execute(AppContextHolder.getTopUserContext());
        if (resMetaDataList == null || resMetaDataList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * queryAllResPackage
     *
     * @return List<ResPackageLoadResult>
     */
    public List<ResPackageLoadResult> queryAllResPackage() {
        HiAILog.i(TAG, "queryAllResPackage is start");
        List<ResPackageLoadResult> resPackageListNow = new ArrayList<>();
        // Reads every package registered in the resource database, whichever client registered it.
        List<ResPackage> allResPackages = ResDatabaseUtil.getAllRespackage();
        if (allResPackages == null || allResPackages.isEmpty()) {
            HiAILog.e(TAG, "registerResPackageOptional is null");
            return resPackageListNow;
        }
        for (ResPackage resPackage : allResPackages) {
            // Null rows are skipped, so the result can be shorter than the database list.
            if (resPackage == null) {
                HiAILog.e(TAG, "current resPackage is null");
                continue;
            }
            ResPackageLoadResult resPackageLoadResult = new ResPackageLoadResult();
            resPackageLoadResult.setResId(resPackage.getResId());
            // Each row is reported with result code 0; the files on disk are not checked here.
            resPackageLoadResult.setResultCode(0);
            resPackageLoadResult.setResVersion(resPackage.getVersion());
            resPackageLoadResult.setDomain(resPackage.getDomain());
            resPackageListNow.add(resPackageLoadResult);

        }
        long token = Binder.clearCallingIdentity();
        Binder.restoreCallingIdentity(token);
        return resPackageListNow;
    }

    /**
     * obtain interface used to get resource detailed information
     *
     * @param resPackageLoadRequestList request of listening to get the resource
     * @param domain                    package name of the requesting client
     * @param callback                  callback of getting resources
     */
    public synchronized void getResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String domain,
                                           IGetResPackageCallback callback) throws RemoteException {
        HiAILog.i(TAG, "getResPackage");
        // With the engine center switched off the caller gets -10 and a null list, and nothing is
        // recorded in the maps.
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
            HiAILog.i(TAG, "queryResInfo, AiEngineCenter is closed");
            callback.onResult(-10, null);
            return;
        }

        ResPackageRequestCallbackManager requestCallback = ResPackageRequestCallbackManager.getInstance();
        // The pid is kept as a string so it can be compared with the value stored in
        // mRequestPackageUids.
        String callPid = String.valueOf(Binder.getCallingPid());
        // The key used for both maps is the package name resolved from the binder calling uid, not
        // the domain argument, which is only logged.
        String callPackageName = AppContextHolder.getAppContext().getPackageManager().
            getNameForUid(Binder.getCallingUid());
        HiAILog.i(TAG, "getResPackage callPackageName: " + callPackageName + " callPid: " + callPid);
        // The gate is checked against a fixed package name literal rather than the caller; when it
        // refuses, the call is handled as a possible re-attach to a request that is already
        // running.
        if (!requestCallback.isClientCanRequest("com.huawei.hiai")) {
            LoadResPackageCallback cb;
            // No in-flight request for this package: the caller gets 0 with a null list at once
            // and no download starts.
            if (!mRequestPackageUids.containsKey(callPackageName)) {
                callback.onResult(0, null);
                HiAILog.e(TAG, "mRequestPackageUids unContainKey: " + domain);
                return;
            }
            // The same process asking again while its request runs gets -500.
            if (mRequestPackageUids.get(callPackageName).equals(callPid)) {
                callback.onResult(-500, null);
                return;
            }
            // Another process of the same package takes over: the existing wrapper's callback is
            // replaced and the stored pid updated, so later progress and the result go to the new
            // caller, which is told 0 right away.
            cb = mGetResCallbacks.get(callPackageName);
            cb.setCallback(callback);
            mGetResCallbacks.put(callPackageName, cb);
            mRequestPackageUids.put(callPackageName, callPid);
            HiAILog.i(TAG, "Callback redirection:" + domain);
            callback.onResult(0, null);
            HiAILog.e(TAG, "mRequestPackageUids unContainKey: " + domain);
            return;
        }

        // Missing fields are filled with defaults before the wrapper is built, so the wrapper's
        // list size matches what is downloaded.
        resPackageLoadRequestList = checkResPackageLoadRequest(resPackageLoadRequestList);
        LoadResPackageCallback cb = new LoadResPackageCallback(callback, resPackageLoadRequestList, callPackageName);
        // Both maps are filled before the download starts, so a re-entrant call from the same
        // package can find the wrapper.
        mGetResCallbacks.put(callPackageName, cb);
        mRequestPackageUids.put(callPackageName, callPid);
        // The download is issued under the fixed package name literal, not the caller's; the
        // caller reaches the files only through the URIs the wrapper grants.
        downLoadResPackage(resPackageLoadRequestList, "com.huawei.hiai", cb);
    }

    /**
     * Adapts download callbacks for one getResPackage request: it folds per-package progress into
     * one overall figure and turns load results into get results with granted file URIs.
     */
    private class LoadResPackageCallback extends ILoadResPackageCallback.Stub {
        private IGetResPackageCallback cb;
        private List<ResPackageGetResult> resPackageGetResults = new ArrayList<>();
        private List<ResPackageLoadRequest> resPackageLoadRequestList;
        /**
         * Index of the package currently reporting progress; the formula assumes packages finish
         * one after another in list order.
         */
        private int resIndex = 0;
        private String packageName;

        public LoadResPackageCallback(IGetResPackageCallback cb, List<ResPackageLoadRequest> resPackageLoadRequestList, String packageName) {
            this.cb = cb;
            this.resPackageLoadRequestList = resPackageLoadRequestList;
            this.packageName = packageName;
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            HiAILog.d(TAG, "onProgress: " + progress + " resIndex: " + resIndex);
            int resListSize = resPackageLoadRequestList.size();
            // Integer arithmetic: with 3 requests, resIndex 1 and progress 50, this gives 100/3*1
            // + 50/3 = 33 + 16 = 49, and the final 100% of the third package reaches 66 + 33 = 99,
            // not 100.
            int resultProgress = MAX_PROGRESS / resListSize * resIndex + progress / resListSize;
            cb.onProgress(resultProgress);
            // The index moves on only after the 100% report is sent, so that report still uses the
            // finished package's slot.
            if (progress == MAX_PROGRESS) {
                resIndex++;
            }
        }

        @Override
        public void onResult(int resultCode, List<ResPackageLoadResult> resPackageLoadResults) throws RemoteException {
            HiAILog.d(TAG, "resultCode: " + resultCode);
            // Only code 1 produces result entries; any other code is passed on with the
            // accumulated list, which stays empty unless an earlier code-1 call filled it.
            if (resultCode == 1) {
                for (ResPackageLoadResult resPackageLoadResult : resPackageLoadResults) {
                    ResPackageGetResult resPackageGetResult = new ResPackageGetResult();
                    resPackageGetResult.setResId(resPackageLoadResult.getResId());
                    resPackageGetResult.setResSize(resPackageLoadResult.getResSize());
                    resPackageGetResult.setResVersion(resPackageLoadResult.getResVersion());
                    String resRealPath = resPackageLoadResult.getResFilePath();
                    HiAILog.i(TAG, "resPath: " + resRealPath);
                    // URIs are granted to the package that made the request; if the grant yields
                    // nothing, the entry is added without a URL.
                    Optional<ArrayList<String>> resListOptional = FileUtil2.grantFileUris(resRealPath, packageName);
                    if (resListOptional.isPresent()) {
                        HiAILog.d(TAG, "setResUrl: " + resListOptional.get());
                        resPackageGetResult.setResUrl(resListOptional.get());
                    }
                    resPackageGetResults.add(resPackageGetResult);
                }
            }
            cb.onResult(resultCode, resPackageGetResults);
            // Removing both entries ends the in-flight state, so the package's next getResPackage
            // call starts a new download instead of re-attaching.
            if (mGetResCallbacks.containsKey(packageName)) {
                mGetResCallbacks.remove(packageName);
                mRequestPackageUids.remove(packageName);
            }
        }

        /**
         * Used by getResPackage when another process of the same package takes over an in-flight
         * request.
         */
        public void setCallback(IGetResPackageCallback cb) {
            this.cb = cb;
        }
    }

    /**
     * fill missing request fields with default values
     *
     * @param resPackageLoadRequestList request of listening to get the resource
     * @return requests with default values filled in
     */
    private List<ResPackageLoadRequest> checkResPackageLoadRequest(
        List<ResPackageLoadRequest> resPackageLoadRequestList) {
        // Builds new request objects and copies only these six fields; resId is copied as is, and
        // each null field gets a default ("hiai" for domain, "common" for the others).
        return resPackageLoadRequestList.stream().map(request -> {
            ResPackageLoadRequest newRequest = new ResPackageLoadRequest();
            newRequest.setResId(request.getResId());
            newRequest.setDeviceType(request.getDeviceType() == null ? DEFAULT_IDS_STR : request.getDeviceType());
            newRequest.setDomain(request.getDomain()  == null ? DEFAULT_TYPE_HIAI : request.getDomain());
            newRequest.setRomVersion(request.getRomVersion() == null ? DEFAULT_IDS_STR : request.getRomVersion());
            newRequest.setOsVersion(request.getOsVersion() == null ? DEFAULT_IDS_STR : request.getOsVersion());
            newRequest.setProductName(request.getProductName() == null ? DEFAULT_IDS_STR : request.getProductName());
            HiAILog.d(TAG, "request: " + newRequest.getResId() + " getDeviceType: " +
                    newRequest.getDeviceType() + " getDomain: " + newRequest.getDomain() +
                    " getRomVersion: " + newRequest.getRomVersion() + " getOsVersion: " +
                    newRequest.getOsVersion() + " getProductName: " + newRequest.getProductName());
            return newRequest;
        }).collect(Collectors.toList());
    }

    /**
     * obtain interface used to load resource
     *
     * @param resPackageLoadRequestList resource request list
     * @param packageName               client package name
     * @param callback                  callback of loading resources
     */
    public synchronized void loadResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList, String packageName,
                                            ILoadResPackageCallback callback) {
        // A RemoteException thrown by the client callback is caught below and only logged.
        try {
            if (TextUtils.isEmpty(packageName)) {
                // An empty client package name is answered with 200 and nothing else is checked.
                callback.onResult(200, null);
                HiAILog.e(TAG, "load resPackages clientPackageName is empty");
                return;
            }

            if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
                HiAILog.i(TAG, "loadResPackage, AiEngineCenter is closed");
                callback.onResult(-10, null);
                return;
            }
            // On a watch product a request made while the dispatcher is already downloading is
            // answered with 0 and not started.
            if (TextUtils.equals(ProductTypeUtil.getProductType(), "watch") && ResPackageDownloadDispatcher.getInstance().isDownloadingState()) {
                HiAILog.i(TAG, "Cross-application download resPackage is not supported in watch");
                callback.onResult(0, null);
                return;
            }
            // Unlike getResPackage, this gate is keyed by the client package name passed in.
            if (!ResPackageRequestCallbackManager.getInstance().isClientCanRequest(packageName)) {
                HiAILog.i(TAG, "loadResPackage, client requests frequently:" + packageName);
                callback.onResult(0, null);
                return;
            }

            // An empty request list is answered with -1 before any download work.
            if (resPackageLoadRequestList.isEmpty()) {
                HiAILog.i(TAG, "load resPackages, need new download is empty");
                callback.onResult(-1, null);
                return;
            }
            // Requests are passed on without checkResPackageLoadRequest, so null fields are not
            // defaulted on this path.
            downLoadResPackage(resPackageLoadRequestList, packageName, callback);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "load resPackages condition is fail ");
        }
    }

    /**
     * delete resMetaData of the resource and, on success, its package files
     *
     * @param resId         resource id
     * @param callingPackageName calling package name
     * @return delete mResMetaData success return true,else return false
     */
    private boolean deleteResMetaDataByResId(String resId, String callingPackageName) {
        // The rows are read before the delete because their paths are needed afterwards to find
        // the directories to remove.
        List<ResMetaDataValues> resMetaDataValuesList = new EntitiesResMetaDataBuilder.LocalQueryBuilder()
            .setResId(resId).setCallingUid(callingPackageName).build()
            .execute(AppContextHolder.getTopUserContext());
        int resultCode = new EntitiesResMetaDataBuilder
            .LocalDeleteBuilder().setResId(resId)
            .setCallingUid(callingPackageName).build()
            .execute(AppContextHolder.getTopUserContext());
        // Files are removed only when the metadata delete returned 0; otherwise they stay on disk.
        if (resultCode == 0) {
            deleteResPackageFile(resMetaDataValuesList);
        }
        return resultCode == 0;
    }

    /**
     * delete resPackageFile in path rootDir/respackage/path2/
     *
     * @param resMetaDataValues KV DB resMetaDataValuesList
     */
    private void deleteResPackageFile(List<ResMetaDataValues> resMetaDataValues) {
        if (resMetaDataValues == null || resMetaDataValues.isEmpty()) {
            HiAILog.e(TAG, "ResMetaDataValues is null or empty");
            return;
        }
        for (ResMetaDataValues metaDataValues : resMetaDataValues) {
            // Null rows, null query values and blank paths are skipped individually, so one bad
            // row does not stop the others.
            if (metaDataValues == null || metaDataValues.getResMetaQueryValue() == null) {
                HiAILog.e(TAG, "resMetaQueryValue is null or empty");
                continue;
            }
            String resPathStr = metaDataValues.getResMetaQueryValue().getResPath();
            if (resPathStr == null || TextUtils.isEmpty(resPathStr.trim())) {
                HiAILog.e(TAG, "resMetaData resPath is null or empty");
                continue;
            }
            Optional<String> resFileOptional = getResPackageRootDirectory(resPathStr);
            if (!resFileOptional.isPresent()) {
                HiAILog.i(TAG, "getResPackageRootDirectory is null");
                continue;
            }
            // Only the directory name below path2 is kept, so the whole package directory is
            // removed, not just the recorded file.
            String path = AppContextHolder.getAppContext().getFilesDir() + RES_SAVE_FILE_PATH + resFileOptional.get();
            HiAILog.i(TAG, "ResPackageRootDirectory is " + path);
            // Deletion is posted to a handler thread, so this method returns before the files are
            // gone.
            HandlerThreadUtil.getInstance().post(() -> FileUtil2.deleteRecursively(path));
        }
    }

    /**
     * return resPackage file root directory, like  rootDir/respackage/path2/resPackageRootDirectory
     *
     * @param resPathStr resMetaData des file path
     */
    private Optional<String> getResPackageRootDirectory(String resPathStr) {
        if (TextUtils.isEmpty(resPathStr)) {
            HiAILog.e(TAG, "resMetaData filePath is null or empty");
            return Optional.empty();
        }
        // For example "/a/respackage/path2/abc/model.bin" becomes "path2/abc/model.bin", which
        // splits to ["path2", "abc", "model.bin"] and yields "abc".
        int index = resPathStr.indexOf("path2/");
        if (index == -1) {
            HiAILog.e(TAG, "resMetaData filePath no contain path2/");
            return Optional.empty();
        }
        resPathStr = resPathStr.substring(index);
        if (TextUtils.isEmpty(resPathStr)) {
            return Optional.empty();
        }
        String[] filePaths = resPathStr.split("/");
        // "path2/" alone splits to a one-element array, which is rejected here.
        if (filePaths.length < SPLIT_STRING_ARRAY_MIN_LENGTH) {
            return Optional.empty();
        }
        // A segment made of whitespace only is rejected as well as an empty one.
        if (!TextUtils.isEmpty(filePaths[RES_PACKAGE_DIRECTORY_STRING_INDEX])
            && !TextUtils.isEmpty(filePaths[RES_PACKAGE_DIRECTORY_STRING_INDEX].trim())) {
            return Optional.of(filePaths[RES_PACKAGE_DIRECTORY_STRING_INDEX]);
        }
        return Optional.empty();
    }

    /**
     * download resPackage interface
     *
     * @param mResRequestList           resource request list
     * @param clientPackageName client package name
     * @param callback                  callback of loading resources
     */
    private synchronized void downLoadResPackage(List<ResPackageLoadRequest> mResRequestList, String clientPackageName,
                                                 ILoadResPackageCallback callback) {
        try {
            // The CallerInfo carries the package name and the app name resolved for it for the
            // download implementation.
            CallerInfo mCallInfo = new CallerInfo();
            mCallInfo.setClientPackageName(clientPackageName);
            mCallInfo.setClientAppName(AppUtil.getClientAppName(AppContextHolder.getAppContext(), clientPackageName));
            ResPackageDownloadImpl resPackageDownload = new ResPackageDownloadImpl();
            // The requests are converted to core beans to build one combined request; an empty
            // Optional is reported as -1 on the callback.
            Optional<ResPackageRequestCore> resPackageRequest =
                    RequestUtil.getResPackageRequestByResRequest(BeanConverter.convertRequests(mResRequestList));
            if (!resPackageRequest.isPresent()) {
                HiAILog.i(TAG, "Optional resPackageRequest is null");
                callback.onResult(-1, null);
                return;
            }
            // The core request is converted back to the service bean type before the download
            // starts; progress and result reach the caller through the callback.
            resPackageDownload.resourceDownload(BeanConverter.convertResPackageRequestCore(resPackageRequest.get()),
                    mCallInfo, callback);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "load resPackages condition is fail ");
        }
    }

    /**
     * query detailed information of the requested resources
     *
     * @param resPackageLoadRequestList request of listening to get the resource
     * @param packageName clientPackageName
     * @return resource information of each request
     */
    public List<ResPackageInfo> queryResInfo(List<ResPackageLoadRequest> resPackageLoadRequestList,
                                             String packageName) {
        List<ResPackageInfo> resPackageListNow;

        // Each failure path returns one entry per request carrying the error code, in request
        // order.
        if (!AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen()) {
            HiAILog.i(TAG, "queryResInfo, AiEngineCenter is closed");
            return returnErrorCode(resPackageLoadRequestList, -10);
        }
        // As in getResPackage, the frequency gate is checked against the fixed package name
        // literal; the package name argument is only logged.
        if (!ResPackageRequestCallbackManager.getInstance().isClientCanRequest("com.huawei.hiai")) {
            HiAILog.i(TAG, "loadResPackage, client requests frequently:" + packageName);
            return returnErrorCode(resPackageLoadRequestList, -500);
        }
        // Local URIs are collected first, so the later error paths can still report URLs and
        // isLoaded for packages already installed.
        HashMap<String, ResPackageInfo> resUrlMap = getResUrlMap(resPackageLoadRequestList, packageName);

        // Defaults are filled only for the remote request; the result list and resUrlMap are built
        // from the caller's original list.
        Optional<ResPackageRequestCore> resPackageRequestOptional = RequestUtil.getResPackageRequestByResRequest(
                BeanConverter.convertRequests(checkResPackageLoadRequest(resPackageLoadRequestList)));
        if (!resPackageRequestOptional.isPresent()) {
            HiAILog.i(TAG, "Optional resPackageRequest is null");
            return returnErrorCode(resPackageLoadRequestList, -1, resUrlMap);
        }
        ResPackageRequest mNetReq = BeanConverter.convertResPackageRequestCore(resPackageRequestOptional.get());
        // The client is registered with the callback manager before the query is sent.
        ResPackageRequestCallbackManager.getInstance().registerQueryClient(packageName);
        Callable<String> callable = new ResPackageRequestCallable(mNetReq);
        FutureTask<String> task = new FutureTask<>(callable);
        // The remote call runs on the fixed thread pool while this thread waits on the task.
        ThreadPoolManager.getInstance().fixedExecute(task);
        String response;
        try {
            // Waits at most REQUEST_TIME_OUT (8) seconds; a timeout, interruption or failure in
            // the call is reported as -11 for every request.
            response = task.get(REQUEST_TIME_OUT, TimeUnit.SECONDS);
            Optional<ResPackageRequest> resPackageRequestOptional2 = GsonUtil2.parseJson(response, ResPackageRequest.class);

            // A response that does not parse, or parses without resource details, is also reported
            // as -11.
            if (!resPackageRequestOptional2.isPresent()) {
                HiAILog.e(TAG, "resPackageRequestOptional is null");
                return returnErrorCode(resPackageLoadRequestList, -11, resUrlMap);
            }
            ResPackageRequest resPackageRequest = resPackageRequestOptional2.get();
            if (resPackageRequest.getResDetails() == null || resPackageRequest.getResDetails().isEmpty()) {
                HiAILog.e(TAG, "No corresponding resource information");
                return returnErrorCode(resPackageLoadRequestList, -11, resUrlMap);
            }
            int resPackageRequestSize = resPackageRequest.getResDetails().size();
            // Details are indexed by resId; if the response repeats an id, the later detail
            // overwrites the earlier one.
            Map<String, ResDetail> resDetailMap = new HashMap<>();
            for (int i = 0; i < resPackageRequestSize; i++) {
                ResDetail resDetail = resPackageRequest.getResDetails().get(i);
                resDetailMap.put(resDetail.getResId(), resDetail);
            }
            resPackageListNow = getResPackageLoadRequest(packageName, resDetailMap, resPackageLoadRequestList,
                resUrlMap);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            HiAILog.e(TAG, "FutureTask error");
            return returnErrorCode(resPackageLoadRequestList, -11, resUrlMap);
        }
        return resPackageListNow;
    }

    /**
     * return error code
     *
     * @param resPackageLoadRequestList request of listening to get the resource
     * @param errorCode Error code returned when query failed
     * @return return error code
     */
    public List<ResPackageInfo> returnErrorCode(List<ResPackageLoadRequest> resPackageLoadRequestList,
                                                int errorCode) {
        // Every entry carries the error code and isLoaded "false", as a string.
        return resPackageLoadRequestList.stream().map(request -> {
            ResPackageInfo resPackageInfo = new ResPackageInfo();
            resPackageInfo.setResId(request.getResId());
            resPackageInfo.setResultCode(errorCode);
            resPackageInfo.setIsLoaded("false");
            return resPackageInfo;
        }).collect(Collectors.toList());
    }

    /**
     * return error code
     *
     * @param resPackageLoadRequestList request of listening to get the resource
     * @param errorCode Error code returned when query failed
     * @param resUrlMap Resource url
     * @return return error code
     */
    public List<ResPackageInfo> returnErrorCode(List<ResPackageLoadRequest> resPackageLoadRequestList,
                                                int errorCode, HashMap<String, ResPackageInfo> resUrlMap) {
        // Entries with a local URL get that URL and isLoaded "true" next to the error code; the
        // others leave isLoaded unset.
        return resPackageLoadRequestList.stream().map(request -> {
            ResPackageInfo resPackageInfo = new ResPackageInfo();
            String resId = request.getResId();
            resPackageInfo.setResId(resId);
            resPackageInfo.setResultCode(errorCode);
            if (resUrlMap.containsKey(resId)) {
                resPackageInfo.setResUrl(resUrlMap.get(resId).getResUrl());
                resPackageInfo.setIsLoaded("true");
                HiAILog.i(TAG, "resPackageInfo setResUrl and setIsLoaded");
            }
            return resPackageInfo;
        }).collect(Collectors.toList());
    }

    /**
     * get resource local url
     *
     * @param resPackageLoadRequestList resource request list
     * @param packageName client package name
     * @return return map
     */
    private HashMap<String, ResPackageInfo> getResUrlMap(List<ResPackageLoadRequest> resPackageLoadRequestList,
                                                         String packageName) {
        HashMap<String, ResPackageInfo> uriList = new HashMap<>();
        for (ResPackageLoadRequest resPackageLoadRequest : resPackageLoadRequestList) {
            String resId = resPackageLoadRequest.getResId();
            // Metadata is queried per request for this resId and package pair.
            List<ResMetaDataValues> resMetaDataValuesList = new EntitiesResMetaDataBuilder.LocalQueryBuilder()
                .setResId(resId).setCallingUid(packageName).build()
                .execute(AppContextHolder.getTopUserContext());
            HiAILog.i(TAG, "resMetaDataValuesList:" + resMetaDataValuesList.size());
            for (ResMetaDataValues resMetaDataValues : resMetaDataValuesList) {
                String resRealPath = resMetaDataValues.getResMetaQueryValue().getResRealPath();
                HiAILog.d(TAG, "resRealPath: " + resRealPath);
                // For "/a/respackage/path2/abc/model.bin" the split has 6 elements; the third from
                // last is "path2", which contains "path", so "abc" is used. For
                // ".../path2/abc/sub/model.bin" the third from last, "abc", is used directly.
                String[] resRealPaths = resRealPath.split(File.separator);
                // Paths with three or fewer segments cannot hold a package directory and are
                // skipped.
                if (resRealPaths.length <= 3) {
                    HiAILog.e(TAG, "ResRealPath is error");
                    continue;
                }
                String file = resRealPaths[resRealPaths.length - 3];
                if (file.contains("path")) {
                    file = resRealPaths[resRealPaths.length - 2];
                }
                String path = AppContextHolder.getAppContext().getFilesDir() + RES_SAVE_FILE_PATH + file;
                HiAILog.d(TAG, "resRealPaths length : " + resRealPaths.length + " file: " + file + " path: " + path);
                // URIs are granted for the package directory to the client; when several rows
                // share a resId, the last successful grant wins in the map.
                Optional<ArrayList<String>> resListOptional = FileUtil2.grantFileUris(path, packageName);
                if (resListOptional.isPresent()) {
                    ResPackageInfo resPackageInfo = new ResPackageInfo();
                    HiAILog.i(TAG, "uriListOptional.get: " + resListOptional.get());
                    resPackageInfo.setResUrl(resListOptional.get());
                    uriList.put(resId, resPackageInfo);
                }
            }
        }

        return uriList;
    }

    /**
     * Builds one entry per request in request order, combining the remote details, local metadata
     * and local URLs.
     */
    private List<ResPackageInfo> getResPackageLoadRequest(String name, Map<String, ResDetail> resDetailMap,
                                                          List<ResPackageLoadRequest> resPackageLoadRequestList,
                                                          HashMap<String, ResPackageInfo> resUrlMap) {
        List<ResPackageInfo> resPackageListNow = new ArrayList<>();
        for (ResPackageLoadRequest request : resPackageLoadRequestList) {
            String resId = request.getResId();
            ResDetail resDetail = resDetailMap.get(resId);
            ResPackageInfo resPackageInfo;
            resPackageInfo = new ResPackageInfo();
            resPackageInfo.setResId(resId);
            // A request the remote response did not cover gets -11 and no other fields.
            if (resDetail == null) {
                HiAILog.e(TAG, "No corresponding resource information");
                resPackageInfo.setResultCode(-11);
                resPackageListNow.add(resPackageInfo);
                continue;
            }
            // The gate is checked again for each entry and gives -500 instead of 1 when it
            // refuses, but the other fields are still filled.
            if (!ResPackageRequestCallbackManager.getInstance().isClientCanRequest("com.huawei.hiai")) {
                HiAILog.i(TAG, "loadResPackage, client requests frequently:" + name);
                resPackageInfo.setResultCode(-500);
            } else {
                resPackageInfo.setResultCode(1);
            }

            // The size from the remote detail is narrowed to an int.
            resPackageInfo.setResSize(resDetail.getResSize().intValue());
            String version = ResDatabaseUtil.getVersionByResId(resId);
            HiAILog.i(TAG, "version is " + version + "currentVersion is " + resDetail.getResVersion());
            // Newest means the locally recorded version text equals the remote version;
            // TextUtils.equals also treats two nulls as equal.
            boolean isNewestVersion = TextUtils.equals(version, resDetail.getResVersion());
            // isLoaded depends only on whether metadata exists for this client, not on the
            // version.
            resPackageInfo.setIsLoaded(String.valueOf(queryResPackage(resId, name)));
            resPackageInfo.setIsNewest(String.valueOf(isNewestVersion));
            // A local URL is returned only when the local copy is the newest and URIs were granted
            // for it.
            if (isNewestVersion && resUrlMap.containsKey(resId)) {
                resPackageInfo.setResUrl(resUrlMap.get(resId).getResUrl());
            }
            HiAILog.d(TAG, "result " + "resId:" + resPackageInfo.getResId() + " getResultCode:" +
                    resPackageInfo.getResultCode() + " getResSize:" + resPackageInfo.getResSize() +
                    " getIsLoaded:" + resPackageInfo.getIsLoaded() + " getIsNewest:" +
                    resPackageInfo.getIsNewest() + " getResUrl:" + resPackageInfo.getResUrl());
            resPackageListNow.add(resPackageInfo);
        }
        return resPackageListNow;
    }

    /**
     * Holds the singleton so it is created on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final ResPackageManager INSTANCE = new ResPackageManager();

        private InstanceHolder() {
        }
    }

    /**
     * Sends the resource query as JSON to the remote service and returns the raw response body for
     * queryResInfo to parse.
     */
    private class ResPackageRequestCallable implements Callable<String> {
        private static final String IDS_AS_RUL = "/hiai/v3/ids";
        private ResPackageRequest resPackageRequest;

        public ResPackageRequestCallable(ResPackageRequest requeste) {
            this.resPackageRequest = requeste;
        }

        @Override
        public String call() throws Exception {
            String response;
            // Serialized without the expose-annotation filter, so all fields of the converted
            // request are included.
            String json =
                    GsonUtil.objectToJsonStrWithoutExposeAnnotation(BeanConverter.convertResPackageRequest(resPackageRequest));

            RequestMessage request =
                    RequestMessage.builder().asUrl(IDS_AS_RUL)
                            .sender("NativeIDS").messageName("resourceQuery")
                            .serverName("IDS").environment("master").build();
            // When the container has no RequestManager component, or the post throws IdsException,
            // the call returns an empty string instead of throwing.
            if (Container.getCurrent().getComponent(RequestManager.class) instanceof RequestManager) {
                RequestManager requestManager =
                        Container.getCurrent().getComponent(RequestManager.class);
                try {
                    response = requestManager.postJsonResult(request, json);
                    return response;
                } catch (IdsException e) {
                    HiAILog.e(TAG, "postJsonResult ERROR");
                }
            }
            return "";
        }
    }
}
