/*
 * Model download dialog: initDialogView reads a ModelResourceRequest from the arguments and binds
 * a new ModelDownloadPresenter to this fragment, and getOperateAction returns the host action or
 * null.
 */
package com.huawei.hiai.ui.phone;

import android.os.Bundle;

import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.ui.AbsResourceDownloadDialogFragment;
import com.huawei.hiai.ui.ModelDownloadPresenter;
import com.huawei.hiai.ui.common.DialogAction;

/**
 * Model download dialog fragment
 */
public class ModelDownloadDialogFragment extends AbsResourceDownloadDialogFragment {
    @Override
    public DialogAction getOperateAction() {
        return getHostOperateAction().orElse(null);
    }

    @Override
    protected void initDialogView() {
        // The arguments must be set, because a null bundle throws NullPointerException here.
        Bundle args = getArguments();
        ModelResourceRequest request = args.getParcelable("resource_download_information");
        new ModelDownloadPresenter(request, this);
    }
}
