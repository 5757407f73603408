/*
 * Watch tips dialog that asks the user to confirm a model download. loadResourceRequest accepts
 * only a ModelResourceRequest, stores it, and creates a WatchModelDownloadTipsPresenter with this
 * fragment as its view; setPresenter takes back only that presenter type. fillDialogData sets the
 * title from the client app name and sets update and cancel buttons. onStart writes the message
 * with the formatted total download size. Both steps need modelRequest, so loadResourceRequest
 * must already have run with a model request.
 */
package com.huawei.hiai.ui.watch;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.DialogFragmentPresenterUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchDownloadTipsDialogFragment;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.ResourceRequestUtil;

import java.util.Locale;

public class WatchModelDownloadTipsDialogFragment extends AbsWatchDownloadTipsDialogFragment {
    private static final String TAG = "WatchModelDownloadTipsDialogFragment";
    private ModelResourceRequest modelRequest;

    @Override
    public void setPresenter(Presenter presenter) {
        // Any other presenter type is logged and ignored, which leaves the previous presenter
        // field unchanged.
        if (!(presenter instanceof WatchModelDownloadTipsPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (WatchModelDownloadTipsPresenter) presenter;
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ModelResourceRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid ModelResourceRequest");
            return;
        }
        ModelResourceRequest modelResourceRequest = (ModelResourceRequest) this.resourceRequest;
        this.modelRequest = modelResourceRequest;
        new WatchModelDownloadTipsPresenter(modelResourceRequest, this);
    }

    @Override
    public void fillDialogData(BaseDialogFragment.DialogData dialogData) {
        if (this.modelRequest == null) {
            HiAILog.e(TAG, "mModelResourceRequest is null");
            return;
        }
        // The title is set only when an app name resolves; otherwise the DialogData keeps whatever
        // title it already had.
        DialogFragmentPresenterUtil.resolveClientAppName(this.modelRequest).ifPresent(dialogData::setTitle);
        dialogData.setPositiveButtonResId(R.string.download_dialog_update);
        dialogData.setNegativeButtonResId(R.string.cancel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the dialog as cancelable every time it starts, before the message is filled in.
        setCancelable(true);
        if (getActivity() == null) {
            HiAILog.e(TAG, "onStart, context is null");
        } else if (this.msgContent == null) {
            HiAILog.e(TAG, "onStart, mMsgContent is null");
        } else {
            // A fresh DialogData is passed only to satisfy the signature; addCustomContent writes
            // to msgContent and does not use it.
            addCustomContent(new BaseDialogFragment.DialogData());
        }
    }

    @Override
    public void addCustomContent(BaseDialogFragment.DialogData dialogData) {
        ModelResourceRequest modelResourceRequest = this.modelRequest;
        if (modelResourceRequest == null) {
            HiAILog.e(TAG, "setDialogMessage, mModelResourceRequest is null");
        } else {
            // Locale.ROOT keeps the formatting independent of the device locale. The size text
            // itself comes from FileUtil2, using this.context and the summed request size.
            this.msgContent.setText(String.format(Locale.ROOT, getString(R.string.download_dialog_describle_watch), FileUtil2.formatFileSize(this.context, ResourceRequestUtil.getTotalResourceSize(modelResourceRequest))));
        }
    }
}
