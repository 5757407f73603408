/*
 * Watch tips dialog that asks the user to confirm a resource package download. loadResourceRequest
 * keeps the ResPackageRequest and creates a ResPackageDownloadPresenter on this fragment, and
 * setPresenter accepts only that presenter type. fillDialogData sets the title from the current
 * caller's app name in ResPackageRequestCallbackManager and sets update and cancel buttons.
 * onStart writes the message with the summed size of the request's resource details.
 */
package com.huawei.hiai.ui.watch;

import android.text.TextUtils;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchDownloadTipsDialogFragment;
import com.huawei.hiai.utils.FileUtil2;

import java.util.Locale;
import java.util.stream.Collectors;

public class WatchResPackageDownloadTipsDialogFragment extends AbsWatchDownloadTipsDialogFragment {
    private static final String TAG = "WatchResPackageDownloadTipsDialogFragment";
    private ResPackageRequest resPackageRequest;

    // Sums the sizes of all resource details of the current request.
    private long getTotalSize() {
        // Returns 0 when there is no request or it is not a ResPackageRequest; otherwise it also
        // stores the request in resPackageRequest again.
        Object obj = this.resourceRequest;
        if (obj == null) {
            return 0;
        }
        if (!(obj instanceof ResPackageRequest)) {
            return 0;
        }
        this.resPackageRequest = (ResPackageRequest) obj;
        // Each size is read through intValue, widened to long, collected, and summed from 0, e.g.
        // sizes 100 and 250 give 350; an empty detail list gives 0.
        return (Long) this.resPackageRequest.getResDetails().stream().map(resDetail -> {
            return Long.valueOf(resDetail.getResSize().intValue());
        }).collect(Collectors.toList()).stream().reduce(0L, Long::sum);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        if (!(presenter instanceof ResPackageDownloadPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (ResPackageDownloadPresenter) presenter;
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof ResPackageRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid ResPackageRequest");
            return;
        }
        ResPackageRequest resPackageRequest = (ResPackageRequest) this.resourceRequest;
        this.resPackageRequest = resPackageRequest;
        new ResPackageDownloadPresenter(resPackageRequest, this);
    }

    @Override
    public void fillDialogData(BaseDialogFragment.DialogData dialogData) {
        CallerInfo callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        // Without a caller, or with an empty app name, the title is left as it was; the buttons
        // are set either way.
        if (callerInfo != null) {
            String tapSource = callerInfo.getClientAppName();
            if (!TextUtils.isEmpty(tapSource)) {
                dialogData.setTitle(tapSource);
            }
        }
        dialogData.setPositiveButtonResId(R.string.download_dialog_update);
        dialogData.setNegativeButtonResId(R.string.cancel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // addCustomContent writes to msgContent without its own check, so these guards are what
        // stop it from running without an activity or message view.
        if (getActivity() == null) {
            HiAILog.e(TAG, "onStart context is null");
        } else if (this.msgContent == null) {
            HiAILog.e(TAG, "onStart mMsgContent is null");
        } else {
            addCustomContent(new BaseDialogFragment.DialogData());
        }
    }

    @Override
    public void addCustomContent(BaseDialogFragment.DialogData dialogData) {
        // The size comes from getTotalSize, so a missing or wrong-type request shows a size of 0.
        this.msgContent.setText(String.format(Locale.ROOT, getString(R.string.download_dialog_describle_watch), FileUtil2.formatFileSize(this.context, getTotalSize())));
    }
}
