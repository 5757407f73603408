/*
 * Decides, from product type, network state and the auto-update setting, whether a model request
 * is downloaded directly, shown to the user in a dialog, or answered with a failure code.
 * foregroundStrategy picks watch or default rules, which may stamp each ModelResourceInfo with
 * download network type 0 or 1 and then show a tips or progress dialog. A dialog appears only
 * after the total size is queried through mResourceAgent on the HandlerThreadUtil thread; a size
 * of -11 ends the request with -8 instead. backgroundStrategy never shows dialogs: it hands each
 * resource straight to ModelDownloadDispatcher, or broadcasts -7.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.modeldownload;

import android.content.Context;

import com.huawei.hiai.core.aimodel.IQueryCallback;
import com.huawei.hiai.core.aimodel.download.ModelDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.DownloadStrategy;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;

/**
 * model download stragegy
 *
 */
public class ModelDownloadStrategyImpl extends DownloadStrategy {
    private static final String TAG = ModelDownloadStrategyImpl.class.getSimpleName();

    /**
     * Three-way choice. Mobile data, a hotspot, or Wi-Fi with auto-update off leads to the tips
     * dialog with type 0, if a reminder is due. Wi-Fi without a hotspot and with auto-update on
     * leads to the progress dialog with type 1. Any other case shows the tips dialog on cars and
     * gives -4 elsewhere.
     */
    private void defaultForegroundStrategy(ModelResourceRequest modelResourceRequest) {
        Context context = AppContextHolder.getAppContext();
        boolean isAutoUpdate = AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        HiAILog.i(TAG, "defaultForegroundStrategy, isAutoUpdate:" + isAutoUpdate);

        // The hotspot test comes before the Wi-Fi tests. Example: auto-update on, with Wi-Fi and a
        // hotspot both connected, matches here through the hotspot, so the tips dialog is used
        // rather than the progress dialog.
        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context)
                || (!isAutoUpdate && NetworkUtil.isWifiConnected(context))) {
            // default condition
            if (!isNecessaryToRemind(modelResourceRequest.getCallerInfo().getClientPackageName(), context)) {
                HiAILog.d(TAG, "defaultForegroundStrategy, need not to remind update");
                ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -5);
                return;
            }
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo ->
                    modelResourceInfo.setDownloadNetworkType(0));
            HiAILog.d(TAG, "defaultForegroundStrategy, showModelDownloadTipsDialog");
            showModelDownloadTipsDialog(modelResourceRequest);
        } else if (isAutoUpdate && !NetworkUtil.isHotSpotConnected(context) && NetworkUtil.isWifiConnected(context)) {
            // autoupdate condition
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo ->
                    modelResourceInfo.setDownloadNetworkType(1));
            HiAILog.d(TAG, "defaultForegroundStrategy, showModelDownloadProgressDialog");
            showModelDownloadProgressDialog(modelResourceRequest);
        } else {
            if (SilentUpdateUtil2.isCarDevice()) {
                modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo ->
                        modelResourceInfo.setDownloadNetworkType(0));
                HiAILog.d(TAG, "car defaultForegroundStrategy, showModelDownloadTipsDialog");
                showModelDownloadTipsDialog(modelResourceRequest);
            } else {
                HiAILog.d(TAG, "defaultForegroundStrategy, model download failed");
                ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -4);
            }
        }
    }

    /**
     * Passes the agent's size result on unchanged, including the -11 failure value, to the given
     * callback.
     */
    private void queryResourceSize(ModelResourceRequest modelResourceRequest, IQueryCallback queryCallback) {
        mResourceAgent.queryModelResourceSize(modelResourceRequest,
                resourcePackageSize -> queryCallback.queryResult(resourcePackageSize));
    }

    /**
     * Posts the query to the shared handler thread, so this method returns before any size is
     * known and the dialog decision happens later in the callback.
     */
    private void getDownloadModelSizeWrapper(ModelResourceRequest modelResourceRequest, IQueryCallback queryCallback) {
        HandlerThreadUtil.getInstance().post(() -> queryResourceSize(modelResourceRequest, queryCallback));
    }

    /**
     * -11 marks a failed size query and answers every listed resource with -8. Any other size,
     * including 0, opens the dialog named model_download_dialog; the size itself is not passed to
     * showDialog.
     */
    private void handleProgressDialogSize(ModelResourceRequest modelResourceRequest, long modelResourcesSize) {
        if (modelResourcesSize == -11L) {
            HiAILog.e(TAG, "showModelDownloadProgressDialog, query failed:"
                    + modelResourceRequest.getCallerInfo().getClientAppName());
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -8);
        } else {
            showDialog(modelResourceRequest, "model_download_dialog");
        }
    }

    /**
     * Same rule as the progress dialog, but a successful query opens model_download_tips_dialog.
     */
    private void handleTipsDialogSize(ModelResourceRequest modelResourceRequest, long modelResourcesSize) {
        if (modelResourcesSize == -11L) {
            HiAILog.e(TAG, "showModelDownloadTipsDialog, query failed:"
                    + modelResourceRequest.getCallerInfo().getClientAppName());
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -8);
        } else {
            showDialog(modelResourceRequest, "model_download_tips_dialog");
        }
    }

    private void showModelDownloadProgressDialog(ModelResourceRequest modelResourceRequest) {
        HiAILog.d(TAG, "showModelDownloadProgressDialog called");
        getDownloadModelSizeWrapper(modelResourceRequest,
                modelResourcesSize -> handleProgressDialogSize(modelResourceRequest, modelResourcesSize));
    }

    private void showModelDownloadTipsDialog(ModelResourceRequest modelResourceRequest) {
        HiAILog.d(TAG, "showModelDownloadTipsDialog called");
        getDownloadModelSizeWrapper(modelResourceRequest,
                modelResourcesSize -> handleTipsDialogSize(modelResourceRequest, modelResourcesSize));
    }

    /**
     * Watch rules ignore the auto-update setting and the connection kind. Any connection plus a
     * due reminder leads to the tips dialog with type 0. No network gives -4, and no reminder due
     * gives -5.
     */
    private void watchForegroundStrategy(ModelResourceRequest modelResourceRequest) {
        HiAILog.d(TAG, "watchForegroundStrategy called");
        Context context = AppContextHolder.getAppContext();
        String clientPackageName = modelResourceRequest.getCallerInfo().getClientPackageName();
        if (!NetworkUtil.isNetworkConnected(context)) {
            HiAILog.d(TAG, "network no connected, model download failed");
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -4);
        } else if (!isNecessaryToRemind(clientPackageName, context)) {
            HiAILog.i(TAG, "watchForegroundStrategy, need not to remind update");
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -5);
        } else {
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo ->
                    modelResourceInfo.setDownloadNetworkType(0));
            showModelDownloadTipsDialog(modelResourceRequest);
        }
    }

    /**
     * On watches, auto-update counts as enabled whatever the setting says. Downloads start with a
     * null callback, so the success paths broadcast nothing here; results come later through
     * broadcastResult by resource id.
     */
    public void backgroundStrategy(ModelResourceRequest modelResourceRequest) {
        HiAILog.d(TAG, "backgroundStrategy called");
        Context context = AppContextHolder.getAppContext();
        boolean isAutoUpdate =
                !"watch".equals(ProductTypeUtil.getProductType())
                        ? AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled() : true;
        int networkType = NetworkUtil.getNetworkType(AppContextHolder.getAppContext());
        // For cars, a network type of 0 or more is the only condition. A car with a negative type
        // can still download through the Wi-Fi branch, and otherwise gets -7.
        if (SilentUpdateUtil2.isCarDevice() && networkType >= 0) {
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo -> {
                modelResourceInfo.setDownloadNetworkType(0);
                HiAILog.i(TAG, "car backgroundStrategy, resId:" + modelResourceInfo.getResourceId());
                ModelDownloadDispatcher.getInstance().download(modelResourceInfo, null);
            });
        } else if (isAutoUpdate && NetworkUtil.isWifiConnected(context) && !NetworkUtil.isHotSpotConnected(context)) {
            modelResourceRequest.getModelResourceInfoList().stream().forEach(modelResourceInfo -> {
                modelResourceInfo.setDownloadNetworkType(1);
                HiAILog.d(TAG, "backgroundStrategy, resId:" + modelResourceInfo.getResourceId());
                ModelDownloadDispatcher.getInstance().download(modelResourceInfo, null);
            });
        } else {
            HiAILog.d(TAG, "backgroundStrategy, background condition unmet");
            ModelRequestCallbackManager.getInstance().broadcastResult(modelResourceRequest, -7);
        }
    }

    /**
     * When the application download model in the foreground ,different download strategies are implemented by
     * product type.
     *
     * @param modelResourceRequest The list parameter to be downloaded
     */
    public void foregroundStrategy(ModelResourceRequest modelResourceRequest) {
        // Only the exact product type "watch" selects the watch rules; any other value, including
        // null, uses the default rules.
        if ("watch".equals(ProductTypeUtil.getProductType())) {
            watchForegroundStrategy(modelResourceRequest);
        } else {
            defaultForegroundStrategy(modelResourceRequest);
        }
    }
}
