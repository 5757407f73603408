/*
 * Decides how a plugin download request proceeds. backgroundStrategy downloads when the request's
 * OUC strategy is 2, or when strategy 4 or the auto-update setting applies on Wi-Fi without a
 * hotspot. Watch products then go to the watch dispatcher; others dispatch directly or, with
 * silent config enabled, run a size query first. foregroundStrategy either fails with -10 or runs
 * a size query and then shows a tips dialog. Size queries are posted to a handler thread and
 * report back through IQueryCallback, where -11 means failure.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

import android.content.Context;

import com.huawei.hiai.core.aimodel.IQueryCallback;
import com.huawei.hiai.core.aimodel.download.PluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.download.watch.WatchPluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.DownloadStrategy;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;

/**
 * Plugin download strategy
 */
public class PluginDownloadStrategyImpl extends DownloadStrategy {
    private static final String TAG = "PluginDownloadStrategyImpl";

    /**
     * Delegates to the inherited resource agent, which reports the size through the callback.
     */
    private void queryPluginSize(final PluginResourceRequest request, IQueryCallback callback) {
        mResourceAgent.queryPluginResourceSize(request, callback);
    }

    /**
     * A result of -11 fails the request. Any other size, including 0, shows the tips dialog and
     * announces it.
     */
    private void onPluginSizeResult(PluginResourceRequest request, long resourceSize) {
        if (resourceSize == -11) {
            PluginManager2.getInstance().broadcastRequestFail(request, -11);
        } else {
            showDialog(request, "plugin_download_tips_dialog");
            PluginManager2.getInstance().broadcastDialogShow(request);
        }
    }

    private void filterValidPlugins(PluginResourceRequest request) {
        getDownloadPluginSizeWrapper(request, resourceSize -> {
            if (resourceSize == -11) {
                PluginManager2.getInstance().broadcastRequestFail(request, -11);
                return;
            }
            PluginDownloadDispatcher.getInstance().downloadPluginBackground(request);
        });
    }

    /**
     * This returns at once. The query and its callback run later on the handler thread, so callers
     * get no result on return.
     */
    private void getDownloadPluginSizeWrapper(final PluginResourceRequest request, IQueryCallback callback) {
        // post to thread
        HandlerThreadUtil.getInstance().post(() -> queryPluginSize(request, callback));
    }

    private void showPluginDownloadTipsDialog(PluginResourceRequest pluginResourceRequest) {
        getDownloadPluginSizeWrapper(pluginResourceRequest,
            resourceSize -> onPluginSizeResult(pluginResourceRequest, resourceSize));
    }

    /**
     * With silent config enabled, the size query gates the download. Otherwise the request is
     * dispatched with no size query.
     */
    private void spilitDowanloadMode(PluginResourceRequest pluginResourceRequest) {
        if (SilentConfigAnalyzer.getInstance().isSilentEnabled()) {
            // filter download plugin
            filterValidPlugins(pluginResourceRequest);
        } else {
            PluginDownloadDispatcher.getInstance().downloadPluginBackground(pluginResourceRequest);
        }
    }

    public void backgroundStrategy(PluginResourceRequest request) {
        Context context = AppContextHolder.getAppContext();
        boolean isAutoUpdate = AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        HiAILog.i(TAG, "backgroundStrategy, isAutoUpdate:" + isAutoUpdate);
        int oucStrategy = request.getOucStrategy();
        boolean isOucDownload = oucStrategy == 4 || isAutoUpdate;
        // strategy 2 downloads regardless of the network conditions
        if (oucStrategy == 2
            || (isOucDownload && NetworkUtil.isWifiConnected(context) && !NetworkUtil.isHotSpotConnected(context))) {
            if ("watch".equals(ProductTypeUtil.getProductType())) {
                HiAILog.i(TAG, "backgroundStrategy, watch download plugin in background");
                WatchPluginDownloadDispatcher.getInstance().downloadPluginBackground(request);
            } else {
                HiAILog.i(TAG, "backgroundStrategy, default download plugin in background");
                spilitDowanloadMode(request);
            }
        } else {
            HiAILog.e(TAG, "backgroundStrategy, condition error");
            PluginManager2.getInstance().broadcastRequestFail(request, -9);
            PluginManager2.getInstance().resetOucDownloadStrategy();
        }
    }

    @Deprecated
    public void foregroundStrategy(PluginResourceRequest request) {
        Context context = AppContextHolder.getAppContext();
        // A false remind check fails the request with -10 and shows nothing. Otherwise the dialog
        // appears only after the posted size query returns.
        if (!isNecessaryToRemind(request.getCallerInfo().getClientPackageName(), context)) {
            HiAILog.d(TAG, "no need to remind update,Please try again in two hours");
            PluginManager2.getInstance().broadcastRequestFail(request, -10);
        } else {
            HiAILog.d(TAG, "show plugin tips dialog");
            showPluginDownloadTipsDialog(request);
        }
    }
}
