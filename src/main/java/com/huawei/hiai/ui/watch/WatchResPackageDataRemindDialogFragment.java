/*
 * Watch dialog that reminds the user about resource package downloads over mobile data.
 * loadResourceRequest accepts only a ResPackageRequest and creates a
 * WatchResPackageDataRemindPresenter with this fragment as its view. setPresenter keeps only that
 * presenter type and logs and ignores any other.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchMobileDataRemindDialogFragment;

public class WatchResPackageDataRemindDialogFragment extends AbsWatchMobileDataRemindDialogFragment {
    private static final String TAG = "WatchResPackageDataRemindDialogFragment";

    @Override
    public void setPresenter(Presenter presenter) {
        if (!(presenter instanceof WatchResPackageDataRemindPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (WatchResPackageDataRemindPresenter) presenter;
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ResPackageRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid ResPackageRequest");
            return;
        }
        ResPackageRequest resPackageRequest = (ResPackageRequest) this.resourceRequest;
        // The request itself is not stored in this fragment; only the presenter receives it.
        new WatchResPackageDataRemindPresenter(resPackageRequest, this);
    }
}
