/*
 * Watch dialog that reminds the user about downloading plugins over mobile data.
 * loadResourceRequest accepts only a PluginResourceRequest and creates a
 * WatchPluginDataRemindPresenter with this fragment as its view. setPresenter accepts only that
 * presenter type; any other type is logged and ignored, so the previous presenter stays.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchMobileDataRemindDialogFragment;

public class WatchPluginDataRemindDialogFragment extends AbsWatchMobileDataRemindDialogFragment {
    private static final String TAG = "WatchPluginDataRemindDialogFragment";

    @Override
    public void setPresenter(Presenter presenter) {
        if (!(presenter instanceof WatchPluginDataRemindPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (WatchPluginDataRemindPresenter) presenter;
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof PluginResourceRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid ResPackageRequest");
            return;
        }
        PluginResourceRequest pluginResourceRequest = (PluginResourceRequest) this.resourceRequest;
        // The request is not stored in a field of this fragment; only the new presenter receives
        // it.
        new WatchPluginDataRemindPresenter(pluginResourceRequest, this);
    }
}
