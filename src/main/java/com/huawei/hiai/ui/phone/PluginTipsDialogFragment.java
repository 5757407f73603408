/*
 * Asks the user to confirm a plugin download or update and shows the total size of the request.
 * getDialogData reads the PluginResourceRequest from the arguments, creates a
 * PluginDownloadPresenter for this view and builds the content. setupContentView picks update
 * wording when ResourceRequestUtil.allPluginsUpToDate returns true and download wording otherwise,
 * and each variant sets its own button labels. Clicks and dismissal are passed to the presenter
 * field, and setAutoUpdate sets the inherited dismissActivity flag.
 */
package com.huawei.hiai.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.PluginDownloadPresenter;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PluginPresenter;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.utils.ResourceRequestUtil;
import com.huawei.hiai.utils.FileUtil2;

import java.util.Locale;
import java.util.Optional;

public class PluginTipsDialogFragment extends BaseDialogFragment implements PresenterView {
    private static final String TAG = PluginTipsDialogFragment.class.getSimpleName();
    private TextView messageView;
    private PluginPresenter presenter;
    /**
     * Stored by getDialogData and read by both content setters, so it must be set before
     * setupContentView runs.
     */
    private PluginResourceRequest request;

    private void setDownloadContent(Context activity, DialogData data) {
        String content;
        // More than one plugin entry selects the plural text. A list of 2 uses
        // hiai_download_resources; a list of 1 or 0 uses the singular hiai_download_resource.
        if (request.getPluginResourceInfoList().size() > 1) {
            content = getString(R.string.hiai_download_resources);
        } else {
            content = getString(R.string.hiai_download_resource);
        }
        // The chosen text gets one argument: the request's total size formatted by FileUtil2.
        messageView.setText(String.format(Locale.ROOT,
                content, FileUtil2.formatFileSize(activity, ResourceRequestUtil.getTotalResourceSize(request))));
        data.setPositiveButtonResId(R.string.agree);
        data.setNegativeButtonResId(R.string.cancel_update);
    }

    /**
     * The update text has no singular form and is used whatever the number of plugins.
     */
    private void setUpdateContent(Context activity, DialogData data) {
        messageView.setText(String.format(Locale.ROOT, getString(R.string.hiai_update_resources),
                FileUtil2.formatFileSize(activity, ResourceRequestUtil.getTotalResourceSize(request))));
        data.setPositiveButtonResId(R.string.update_initialize);
        data.setNegativeButtonResId(R.string.cancel_select);
    }

    /**
     * Returns early when the fragment is detached or the message view is missing. Then neither the
     * view nor any button label is set, and the dialog keeps only its title.
     */
    private void setupContentView(DialogData data) {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.plugin_tips_dialog_content, null);
        messageView = view.findViewById(R.id.plugin_tips_dialog_message_content);
        if (messageView == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return;
        }
        if (ResourceRequestUtil.allPluginsUpToDate(request)) {
            HiAILog.e(TAG, "crop update view");
            setUpdateContent(activity, data);
        } else {
            HiAILog.e(TAG, "crop download view");
            setDownloadContent(activity, data);
        }
        // The view is attached only after its text and the button labels are set.
        data.setView(view);
    }


    @Override
    public DialogAction getOperateAction() {
        return getHostOperateAction().orElse(null);
    }


    @Override
    public void setPresenter(Presenter presenter) {
        // A presenter of any other type, null included, is ignored, and the field keeps its
        // earlier value.
        if (!(presenter instanceof PluginPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (PluginPresenter) presenter;
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        this.dismissActivity = isAutoUpdate;
    }

    @Override
    protected Optional<DialogData> getDialogData() {
        HiAILog.d(TAG, "getDialogData called");
        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }

        // The first read only tests for presence. The second, inside try, returns empty when the
        // stored parcelable is of another class.
        if (args.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }

        try {
            request = args.getParcelable("resource_download_information");
        } catch (ClassCastException classCastException) {
            HiAILog.e(TAG, "class type is error");
            return Optional.empty();
        }

        // The new presenter is not kept here. The field is set only through setPresenter, and
        // the click handlers do nothing while it is null.
        new PluginDownloadPresenter(request, this);

        // The data is created only after the presenter, so a failed argument read creates neither.
        DialogData data = new DialogData();
        data.setTitleResId(R.string.ui_tips);

        setupContentView(data);

        return Optional.of(data);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();

        // The base dismissal has already run; the presenter is told only if one was set.
        if (presenter == null) {
            HiAILog.e(TAG, "onBackPressed, invalid mPluginDownloadPresenter");
            return;
        }

        presenter.onDismiss();
    }

    @Override
    protected void onNegativeClick() {
        HiAILog.d(TAG, "onNegativeClicked called");
        super.onNegativeClick();

        if (presenter == null) {
            HiAILog.e(TAG, "onNegativeClicked, invalid mPluginDownloadPresenter");
            return;
        }

        Activity activity = getActivity();
        presenter.handleNegativeClicked(activity);
    }

    @Override
    protected void onPositiveClick() {
        HiAILog.d(TAG, "onPositiveClicked called");
        super.onPositiveClick();

        if (presenter == null) {
            HiAILog.e(TAG, "onPositiveClicked, invalid mPluginDownloadPresenter");
            return;
        }

        Activity activity = getActivity();
        presenter.handlePositiveClicked(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "onDismiss called");

        if (presenter == null) {
            HiAILog.e(TAG, "onDismiss, invalid mPluginDownloadPresenter");
            super.onDismiss(dialog);
            return;
        }

        // checkClicked runs before the base onDismiss, and both paths end in super.onDismiss.
        presenter.checkClicked();
        super.onDismiss(dialog);
    }
}
