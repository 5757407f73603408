/*
 * Presenter for the phone's plugin download prompt; it registers itself with the view on
 * construction, and each user outcome settles the pending plugin request. The positive button
 * records the mobile-data choice and starts a foreground download. The negative button, a dismiss,
 * or a check that finds no button was pressed each broadcast a request failure with code 3000
 * through PluginManager2.
 */
package com.huawei.hiai.ui.phone;

import android.content.Context;

import com.huawei.hiai.core.aimodel.download.PluginDownloadDispatcher;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.ui.common.PluginPresenter;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

public class PluginDownloadPresenter extends ResourceDownloadPresenter implements PluginPresenter {
    private static final String TAG = "d";
    /**
     * Set by either button handler so checkClicked can tell whether the prompt closed without a
     * choice.
     */
    private boolean isClicked = false;
    private PluginResourceRequest pluginResourceRequest;
    private PresenterView view;

    public PluginDownloadPresenter(PluginResourceRequest request, PresenterView view) {
        super(request, view);
        this.pluginResourceRequest = request;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void handleNegativeClicked(Context context) {
        this.isClicked = true;
        PluginManager2.getInstance().broadcastRequestFail(this.pluginResourceRequest, 3000);
        releaseCache2();
        this.view.getOperateAction().onCancelled();
    }

    @Override
    public void handlePositiveClicked(Context context) {
        this.isClicked = true;
        // Stores true under "isMobileDataNetwork" in the app preferences before the download
        // starts.
        PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", true);
        startDownload();
        this.view.setAutoUpdate(true);
    }

    @Override
    public void checkClicked() {
        if (!this.isClicked) {
            HiAILog.d(TAG, "isClicked is false");
            PluginManager2.getInstance().broadcastRequestFail(this.pluginResourceRequest, 3000);
        }
    }

    @Override
    public void onDismiss() {
        // Broadcasts the failure on every dismiss, whatever isClicked holds.
        PluginManager2.getInstance().broadcastRequestFail(this.pluginResourceRequest, 3000);
        releaseCache2();
    }

    @Override
    public void startDownload() {
        PluginDownloadDispatcher.getInstance().downloadPluginForeground(this.pluginResourceRequest);
    }
}
