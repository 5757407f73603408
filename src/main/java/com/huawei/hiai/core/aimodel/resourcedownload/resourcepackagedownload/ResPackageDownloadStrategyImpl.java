/*
 * Decides how a resource package download is offered to a client, then starts it. The public
 * entries backgroundStrategy and foregroundStrategy weigh network type, device type, the
 * auto-update setting and per-client query registration. They then either report an error code
 * through ResPackageRequestCallbackManager or call showMobileDataRemindDialog or
 * showProgressDialog. Those methods post a query to a handler thread, whose listener drops details
 * that are already stored and then shows a named dialog or dispatches background downloads. Each
 * path that starts a query calls registerQueryClient first, and each listener callback calls
 * removeQueryRegister, so the registration lasts only while a query is in flight.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.download.ResPackageDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.DownloadStrategy;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.GsonUtil2;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.ids.adapter.BeanConverter;
import com.huawei.ids.core.resource.utils.RequestUtil;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * ResPackageDownloadStrategyImpl
 * Download strategy for resource packages
 *
 */
public class ResPackageDownloadStrategyImpl extends DownloadStrategy {
    private static final String TAG = "ResPackageDownloadStrategyImpl";

    private void queryResPackage(ResPackageRequest resPackageRequest,
        RequestUtil.IQueryResPackageListener queryResPackageListener) {
        getResPackageInfo(resPackageRequest, queryResPackageListener);
    }

    /**
     * Parses the query response into a request and keeps only the details that still need
     * downloading. It returns empty when parsing fails, when no details come back, or when every
     * detail is already stored. A detail is dropped when the version ResDatabaseUtil holds for its
     * resource id equals the response version: with detail A at version 2 (stored 2) and B at
     * version 3 (stored 1), only B remains.
     */
    private Optional<ResPackageRequest> checkQueryResult(String resultInfo) {
        Optional<ResPackageRequest> resPackageRequestOptional = GsonUtil2.parseJson(resultInfo,
            ResPackageRequest.class);
        if (!resPackageRequestOptional.isPresent()) {
            HiAILog.e(TAG, "resPackageRequestOptional is null");
            return Optional.empty();
        }
        ResPackageRequest resPackageRequest = resPackageRequestOptional.get();
        if (resPackageRequest.getResDetails() == null || resPackageRequest.getResDetails().isEmpty()) {
            HiAILog.e(TAG, "No corresponding resource information");
            return Optional.empty();
        }
        List<ResDetail> resDetails = resPackageRequest.getResDetails();
        // Removal goes through the iterator so the list can shrink while it is walked.
        // TextUtils.equals treats two nulls as equal, so a detail with no version and no stored
        // version is also removed.
        Iterator<ResDetail> iterator = resDetails.iterator();
        while (iterator.hasNext()) {
            ResDetail downloadResDetail = iterator.next();
            String version = ResDatabaseUtil.getVersionByResId(downloadResDetail.getResId());
            HiAILog.i(TAG, "version is " + version + "currentVersion is " + downloadResDetail.getResVersion());
            if (TextUtils.equals(version, downloadResDetail.getResVersion())) {
                HiAILog.i(TAG, "current resPackage had downloaded");
                iterator.remove();
            }
        }
        resPackageRequest.setResDetails(resDetails);
        if (resPackageRequest.getResDetails().isEmpty()) {
            HiAILog.e(TAG, "No corresponding resource information");
            return Optional.empty();
        }
        return Optional.of(resPackageRequest);
    }

    /**
     * Non-watch devices: mobile data, a hotspot, or Wi-Fi with auto update turned off all lead to
     * the reminder dialog path. Wi-Fi with auto update on goes straight to the progress dialog,
     * and no matching connection gives error code -4. For example, Wi-Fi with auto update off
     * takes the first branch, not the second.
     */
    private void foregroundStrategyOnPhone(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        Context context = AppContextHolder.getAppContext();
        boolean autoUpdateModelEnabled = AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context)
            || (!autoUpdateModelEnabled && NetworkUtil.isWifiConnected(context))) {
            HiAILog.i(TAG, "resPackage download with MobileConnected");
            // The reminder path first applies isNecessaryToRemind (error code -5 when it says no),
            // then the per-client query check (code 0 when refused). Only after both does it
            // register the client and start the query.
            if (!isNecessaryToRemind(callerInfo.getClientPackageName(), context)) {
                HiAILog.i(TAG, "No prompt within 2 hours");
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, -5);
            } else if (!ResPackageRequestCallbackManager.getInstance()
                .isCanQuery(callerInfo.getClientPackageName())) {
                HiAILog.i(TAG, "download resPackage failed, repeated query");
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, 0);
            } else {
                // registerQueryClient runs before the query is posted, so the registration exists
                // before either listener callback removes it.
                ResPackageRequestCallbackManager.getInstance().registerQueryClient(callerInfo.getClientPackageName());
                showMobileDataRemindDialog(resPackageRequest, callerInfo, loadResPackageCallback);
            }
        } else if (autoUpdateModelEnabled && NetworkUtil.isWifiConnected(context)) {
            HiAILog.i(TAG, "resPackage download with WifiConnected");
            if (!ResPackageRequestCallbackManager.getInstance().isCanQuery(callerInfo.getClientPackageName())) {
                HiAILog.i(TAG, "download resPackage failed, repeated query");
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, 0);
            } else {
                ResPackageRequestCallbackManager.getInstance().registerQueryClient(callerInfo.getClientPackageName());
                showProgressDialog(resPackageRequest, callerInfo, loadResPackageCallback, true);
            }
        } else {
            HiAILog.i(TAG, "resPackage download failed");
            ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, -4);
        }
    }

    /**
     * Watch devices accept any connected network and, once connected, always use the reminder
     * dialog path. Without a connection, error code -4 is reported before any reminder or query
     * check.
     */
    private void foregroundStrategyOnWatch(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        Context context = AppContextHolder.getAppContext();
        if (!NetworkUtil.isNetworkConnected(context)) {
            HiAILog.i(TAG, "resPackage download failed in watch device, network no connected");
            ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, -4);
            return;
        }
        if (!isNecessaryToRemind(callerInfo.getClientPackageName(), context)) {
            HiAILog.i(TAG, "No prompt within 2 hours");
            ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, -5);
        } else if (!ResPackageRequestCallbackManager.getInstance().isCanQuery(callerInfo.getClientPackageName())) {
            HiAILog.i(TAG, "download resPackage failed, repeated query in watch");
            ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, 0);
        } else {
            ResPackageRequestCallbackManager.getInstance().registerQueryClient(callerInfo.getClientPackageName());
            showMobileDataRemindDialog(resPackageRequest, callerInfo, loadResPackageCallback);
        }
    }

    /**
     * Chooses the connectivity type passed to background downloads: mobile on devices whose build
     * characteristics are "car", Wi-Fi on every other device.
     */
    private int getNeededConnectivityType() {
        String charac = DeviceUtil2.getBuildCharacteristics();
        if ("car".equals(charac)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        return ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Converts the request with BeanConverter and asks RequestUtil for its details. The outcome
     * comes back through the listener; the third argument is an empty callback.
     */
    private void getResPackageInfo(ResPackageRequest resPackageRequest,
        RequestUtil.IQueryResPackageListener queryResPackageListener) {
        HiAILog.i(TAG, "getResPackageInfo start query request");
        RequestUtil.getResDetailsList(BeanConverter.convertResPackageRequest(resPackageRequest),
            queryResPackageListener, resDetailList -> { });
    }

    /**
     * Runs the query on the HandlerThreadUtil thread rather than the caller's, so the listener
     * methods run asynchronously, not within the strategy call.
     */
    private void getResPackageWrapper(ResPackageRequest resPackageRequest,
        RequestUtil.IQueryResPackageListener queryResPackageListener) {
        HandlerThreadUtil.getInstance().post(() -> queryResPackage(resPackageRequest, queryResPackageListener));
    }

    /**
     * Background network check: car devices always pass. Elsewhere the device must be on Wi-Fi
     * without a hotspot connection, or the client must be the one package name listed.
     */
    private boolean isNetworkTypeSupported(Context context, String clientPackageName) {
        String charac = DeviceUtil2.getBuildCharacteristics();
        if ("car".equals(charac)) {
            HiAILog.i(TAG, "device type is car");
            return true;
        } else {
            // plain wifi (not a hotspot) is required unless the caller is the service itself
            return (!NetworkUtil.isHotSpotConnected(context) && NetworkUtil.isWifiConnected(context))
                || clientPackageName.equals("com.huawei.hiai");
        }
    }

    /**
     * Releases the registration made by registerQueryClient before the query started; every
     * listener callback calls this.
     */
    private void removeQueryRegister(CallerInfo callerInfo) {
        ResPackageRequestCallbackManager.getInstance().removeQueryRegister(callerInfo.getClientPackageName());
    }

    /**
     * Queries the package details. When some details still need downloading and the client may
     * request, it registers the callback with request flag 0 and shows the tips dialog on watches
     * or the mobile data reminder dialog elsewhere. An unusable result gives error code -11, a
     * refused client gives code 0, and a failed query passes its network result code to the
     * callback.
     */
    private void showMobileDataRemindDialog(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        getResPackageWrapper(resPackageRequest, new RequestUtil.IQueryResPackageListener() {
            @Override
            public void onLoadSuccess(String resultInfo) {
                // The registration is removed first, so it is released even when the result is
                // unusable or the client is refused.
                removeQueryRegister(callerInfo);
                ResPackageRequestCallbackManager requestCallbackManager = ResPackageRequestCallbackManager.getInstance();
                Optional<ResPackageRequest> resPackageRequestOptional = checkQueryResult(resultInfo);
                if (!resPackageRequestOptional.isPresent()) {
                    HiAILog.e(TAG, "showMobileDataRemindDialog resPackageRequest resultInfo is null");
                    requestCallbackManager.broadcastErrorResult(loadResPackageCallback, -11);
                    return;
                }
                if (!requestCallbackManager.isClientCanRequest(callerInfo.getClientPackageName())) {
                    HiAILog.i(TAG, "loadResPackage, client requests frequently:" + callerInfo.getClientPackageName());
                    requestCallbackManager.broadcastErrorResult(loadResPackageCallback, 0);
                    return;
                }
                ResPackageRequest resPackageRequest = resPackageRequestOptional.get();
                resPackageRequest.setRequestFlag(0);
                requestCallbackManager.register(resPackageRequest, callerInfo, loadResPackageCallback);
                if (TextUtils.equals(ProductTypeUtil.getProductType(), "watch")) {
                    showDialog(resPackageRequest, "resPackage_download_tips_dialog");
                } else {
                    showDialog(resPackageRequest, "resPackage_mobile_data_remind_dialog");
                }
            }

            @Override
            public void onLoadFailed(int netResult) {
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback,
                    netResult);
                removeQueryRegister(callerInfo);
                HiAILog.e(TAG, "fetch resPackage info fail");
            }
        });
    }

    /**
     * The lock is held on this instance only while the query is posted; the listener runs later on
     * the handler thread, outside it. Foreground callers get request flag 1 and the download
     * dialog. Background callers get no dialog and one background download per remaining detail.
     */
    private synchronized void showProgressDialog(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback, boolean isForeground) {
        HiAILog.i(TAG, "showProgressDialog is called");
        getResPackageWrapper(resPackageRequest, new RequestUtil.IQueryResPackageListener() {
            @Override
            public void onLoadSuccess(String resultInfo) {
                ResPackageRequestCallbackManager requestCallbackManager = ResPackageRequestCallbackManager.getInstance();
                removeQueryRegister(callerInfo);
                Optional<ResPackageRequest> resPackageRequestOptional = checkQueryResult(resultInfo);
                if (!resPackageRequestOptional.isPresent()) {
                    HiAILog.e(TAG, "showProgressDialog resPackageRequest resultInfo is null");
                    requestCallbackManager.broadcastErrorResult(loadResPackageCallback, -11);
                    return;
                }
                if (!requestCallbackManager.isClientCanRequest(callerInfo.getClientPackageName())) {
                    HiAILog.i(TAG, "loadResPackage, client requests frequently:" + callerInfo.getClientPackageName());
                    requestCallbackManager.broadcastErrorResult(loadResPackageCallback, 0);
                    return;
                }
                ResPackageRequest resPackageRequest = resPackageRequestOptional.get();
                requestCallbackManager.register(resPackageRequest, callerInfo, loadResPackageCallback);
                if (isForeground) {
                    resPackageRequest.setRequestFlag(1);
                    showDialog(resPackageRequest, "resPackage_download_dialog");
                } else {
                    HiAILog.e(TAG, "app is background start background downLoad");
                    // Each remaining detail is dispatched separately, with the connectivity type
                    // chosen by getNeededConnectivityType.
                    int size = resPackageRequest.getResDetails().size();
                    for (int i = 0; i < size; i++) {
                        ResPackageDownloadDispatcher.getInstance().executeDownloadBackground(
                            resPackageRequest.getResDetails().get(i), getNeededConnectivityType());
                    }
                }
            }

            @Override
            public void onLoadFailed(int netResult) {
                removeQueryRegister(callerInfo);
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback,
                    netResult);
                HiAILog.e(TAG, "fetch resPackage info fail");
            }
        });
    }

    /**
     * Background download strategy
     *
     * @param resPackageRequest    Resource Package Request Information
     * @param callerInfo           Caller Information
     * @param loadResPackageCallback Load Resource Package callback
     */
    public void backgroundStrategy(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        // Requires auto update to be enabled and a supported network; otherwise the callback gets
        // error code -4. A client that fails the query check gets code 0. Any other client is
        // registered and the query runs with isForeground false, so no dialog is shown and
        // downloads start directly.
        HiAILog.i(TAG, "download resPackage in background");
        Context context = AppContextHolder.getAppContext();
        boolean autoUpdateModelEnabled = AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        if (autoUpdateModelEnabled && isNetworkTypeSupported(context, callerInfo.getClientPackageName())) {
            if (!ResPackageRequestCallbackManager.getInstance().isCanQuery(callerInfo.getClientPackageName())) {
                HiAILog.i(TAG, "background download resPackage failed, repeated query");
                ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, 0);
                return;
            }
            ResPackageRequestCallbackManager.getInstance().registerQueryClient(callerInfo.getClientPackageName());
            showProgressDialog(resPackageRequest, callerInfo, loadResPackageCallback, false);
        } else {
            HiAILog.i(TAG, "download failed,network is not support");
            ResPackageRequestCallbackManager.getInstance().broadcastErrorResult(loadResPackageCallback, -4);
        }
    }

    /**
     * Foreground strategy
     *
     * @param resPackageRequest    Resource Package Request Information
     * @param callerInfo           Caller Information
     * @param loadResPackageCallback Load Resource Package callback
     */
    public void foregroundStrategy(ResPackageRequest resPackageRequest, CallerInfo callerInfo,
        ILoadResPackageCallback loadResPackageCallback) {
        // Devices whose product type is "watch" use the watch rules; every other product type uses
        // the phone rules.
        if (TextUtils.equals(ProductTypeUtil.getProductType(), "watch")) {
            foregroundStrategyOnWatch(resPackageRequest, callerInfo, loadResPackageCallback);
        } else {
            foregroundStrategyOnPhone(resPackageRequest, callerInfo, loadResPackageCallback);
        }
    }
}
