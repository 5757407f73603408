/*
 * Watch mobile-data reminder for model downloads: loadResourceRequest builds a
 * WatchModelDataRemindPresenter for the inherited resourceRequest when it is a
 * ModelResourceRequest, and setPresenter keeps only that presenter type.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchMobileDataRemindDialogFragment;

public class WatchModelDataRemindDialogFragment extends AbsWatchMobileDataRemindDialogFragment {
    private static final String TAG = "WatchModelDataRemindDialogFragment";

    @Override
    public void setPresenter(Presenter presenter) {
        // Any other presenter is logged and ignored, leaving the previous presenter in place.
        if (!(presenter instanceof WatchModelDataRemindPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
        } else {
            this.presenter = (WatchModelDataRemindPresenter) presenter;
        }
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ModelResourceRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid ModelResourceRequest");
        } else {
            // The presenter is not stored here; the field is filled only through setPresenter.
            new WatchModelDataRemindPresenter((ModelResourceRequest) this.resourceRequest, this);
        }
    }
}
