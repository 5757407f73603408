/*
 * Resource package download dialog: initDialogView reads a ResPackageRequest from the arguments
 * and binds a new ResPackageDownloadPresenter to this fragment, and the operate action comes from
 * the host.
 */
package com.huawei.hiai.ui.phone;

import android.os.Bundle;

import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.ui.AbsResourceDownloadDialogFragment;
import com.huawei.hiai.ui.ResPackageDownloadPresenter;
import com.huawei.hiai.ui.common.DialogAction;

public class ResPackageDownloadDialogFragment extends AbsResourceDownloadDialogFragment {
    @Override
    public DialogAction getOperateAction() {
        return getHostOperateAction().orElse(null);
    }

    @Override
    protected void initDialogView() {
        // The arguments must be set, because a null bundle throws NullPointerException here.
        final Bundle args = getArguments();
        final ResPackageRequest request = args.getParcelable("resource_download_information");
        new ResPackageDownloadPresenter(request, this);
    }
}
