/*
 * Shows a tips dialog that asks whether to download or update plugin resources, with the formatted
 * total size in its message. The request comes from the fragment arguments and is passed, with
 * this fragment, to a new PluginDialogController. The presenter set through setPresenter receives
 * every positive, negative, cancel and dismiss event, and reads the dialog action through
 * getAction. Whether the request is an update picks both the message and the button labels.
 */
package com.huawei.hiai.ui;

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
import com.huawei.hiai.util.ResourceRequestUtils;
import com.huawei.hiai.util.SizeFormatUtils;

public class PluginTipsDialogFragment extends BaseDialogFragment implements MobileNetworkContract.MobileNetworkView {
    private static final String TAG = PluginTipsDialogFragment.class.getSimpleName();
    private TextView mMsgContent;
    /**
     * Parsed in createDialogData; the bind methods and the size text depend on it.
     */
    private PluginResourceRequest resourceRequest;
    /**
     * Set only via setPresenter; all four event handlers call it without a null check, so it must
     * be set before the dialog is used.
     */
    private MobileNetworkContract.MobileNetworkPresenter callback;

    @Override
    protected DialogBuilder createDialogData() {
        HiAILog.e(TAG, "getDialogData in plugin tips dialog");

        Bundle bundle = getArguments();
        // Presence is checked first, so a missing key ends with null before the typed read in the
        // try block.
        if ((bundle == null) || (bundle.getParcelable("resource_download_information") == null)) {
            HiAILog.e(TAG, "bundle is null");
            return null;
        }
        try {
            resourceRequest = bundle.getParcelable("resource_download_information");
        } catch (ClassCastException e) {
            HiAILog.e(TAG, "class type is error");
            return null;
        }

        // Not stored here; callback is filled only through setPresenter.
        new PluginDialogController(resourceRequest, this);

        final DialogBuilder builder = new DialogBuilder();

        builder.setTitle(R.string.tips);

        populateDialog(builder);
        return builder;
    }

    /**
     * Without an activity or the content text view it returns early, leaving the builder with a
     * title only: no view and no buttons.
     */
    private void populateDialog(DialogBuilder builder) {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.plugin_tips_dialog_layout, null);
        mMsgContent = view.findViewById(R.id.plugin_tips_content);
        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return;
        } else {
            // Update requests get the update message and the update-now or later buttons; all
            // others get the download wording.
            if (ResourceRequestUtils.isUpdate(resourceRequest)) {
                HiAILog.e(TAG, "crop update view");
                bindUpdateTips(activity, builder);
            } else {
                HiAILog.e(TAG, "crop download view");
                bindDownloadTips(activity, builder);
            }
        }
        builder.setView(view);
    }

    private void bindUpdateTips(Context activity, DialogBuilder builder) {
        String names = SizeFormatUtils.formatSize(activity, ResourceRequestUtils.getDownloadSize(resourceRequest));
        String content = String.format(getString(R.string.plugin_update_tips), names);
        mMsgContent.setText(content);
        builder.setPositiveButton(R.string.update_right_now);
        builder.setNegativeButton(R.string.operate_later);
    }

    private void bindDownloadTips(Context activity, DialogBuilder builder) {
        String names = SizeFormatUtils.formatSize(activity, ResourceRequestUtils.getDownloadSize(resourceRequest));
        String content;
        // More than one plugin switches to plugin_download_update_tips; for example, two entries
        // use that string, while one entry or an empty list uses plugin_download_install_tips.
        if (resourceRequest.getPluginResourceInfoList().size() > 1) {
            content = String.format(getString(R.string.plugin_download_update_tips), names);
        } else {
            content = String.format(getString(R.string.plugin_download_install_tips), names);
        }
        mMsgContent.setText(content);
        builder.setPositiveButton(R.string.download_and_install);
        builder.setNegativeButton(R.string.dialog_button_cancel);
    }

    @Override
    protected void onPositiveClicked() {
        super.onPositiveClicked();
        HiAILog.d(TAG, "onPositiveClicked");
        Activity activity = getActivity();
        // Passes the current activity, which getActivity returns as null once the fragment is
        // detached.
        callback.onPositive(activity);
    }

    @Override
    protected void onNegativeClicked() {
        super.onNegativeClicked();
        HiAILog.d(TAG, "onNegativeClicked");
        Activity activity = getActivity();
        callback.onNegative(activity);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "dismiss in plugin tips dialog");
        // The presenter is told before the base class handles the dismiss.
        callback.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public DialogAction getAction() {
        return getDialogAction();
    }

    @Override
    public void setDismissOnAction(boolean dismissOnAction) {
        this.dismissOnAction = dismissOnAction;
    }

    @Override
    public void setPresenter(MobileNetworkContract.MobileNetworkPresenter presenter) {
        callback = presenter;
    }
}
