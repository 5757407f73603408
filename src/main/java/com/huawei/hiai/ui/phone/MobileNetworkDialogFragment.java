/*
 * Warns that a plugin download will use mobile data, wording the message differently when a
 * hotspot is connected. getDialogData builds the content view, reads a PluginResourceRequest from
 * the arguments and creates a PluginDownloadPresenter for this view. Button clicks and dismissal
 * are passed to the presenter held in the presenter field. setAutoUpdate sets the inherited
 * dismissActivity flag.
 */
package com.huawei.hiai.ui.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PluginPresenter;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.PresenterView;

import java.util.Locale;
import java.util.Optional;

public class MobileNetworkDialogFragment extends BaseDialogFragment implements PresenterView {
    private static final String TAG = MobileNetworkDialogFragment.class.getSimpleName();
    private PluginPresenter presenter;
    private TextView messageView;

    private Optional<View> createContentView() {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.plugin_mobile_remind_dialog_content, null);
        messageView = view.findViewById(R.id.plugin_mobile_remind_dialog_content);
        if (messageView == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return Optional.empty();
        }
        int textSrc;
        // A connected hotspot selects the hotspot wording; otherwise the plain mobile network text
        // is used.
        if (NetworkUtil.isHotSpotConnected(activity)) {
            textSrc = R.string.hiai_hotspot_mobile_network_download;
        } else {
            textSrc = R.string.hiai_mobile_network_download;
        }
        messageView.setText(String.format(Locale.ROOT, getString(textSrc)));
        return Optional.ofNullable(view);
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
        DialogData data = new DialogData();
        data.setTitleResId(R.string.ui_tips);
        data.setPositiveButtonResId(android.R.string.ok);
        data.setNegativeButtonResId(R.string.cancel_update);

        // The view is built before the arguments are checked, so it is inflated even when this
        // method then returns empty.
        Optional<View> view = createContentView();
        data.setView(view.orElse(null));

        Bundle args = getArguments();
        if (args == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }

        // The parcelable is read twice: first for the null check, then for the typed read. At that
        // assignment, a stored object of another class throws ClassCastException.
        if (args.getParcelable("resource_download_information") == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }

        PluginResourceRequest request;
        try {
            request = args.getParcelable("resource_download_information");
        } catch (ClassCastException classCastException) {
            HiAILog.e(TAG, "class type is error");
            return Optional.empty();
        }

        // The new presenter is not kept here. The field is set only through setPresenter, and
        // the click handlers do nothing while it is null.
        new PluginDownloadPresenter(request, this);
        return Optional.of(data);
    }

    @Override
    protected void dismissDialog() {
        HiAILog.d(TAG, "onBackPressed called");
        // The base dismissal runs first; the presenter is told only when one has been set.
        super.dismissDialog();

        if (presenter == null) {
            HiAILog.e(TAG, "onBackPressed, invalid mPresenter");
            return;
        }

        presenter.onDismiss();
    }

    @Override
    protected void onNegativeClick() {
        HiAILog.d(TAG, "onNegativeClicked called");
        super.onNegativeClick();

        if (presenter == null) {
            HiAILog.e(TAG, "onNegativeClicked, invalid mPresenter");
            return;
        }

        Activity activity = getActivity();
        // The activity is passed even when the fragment is detached and it is null.
        presenter.handleNegativeClicked(activity);
    }

    @Override
    protected void onPositiveClick() {
        HiAILog.d(TAG, "onPositiveClicked called");
        super.onPositiveClick();

        if (presenter == null) {
            HiAILog.e(TAG, "onPositiveClicked, invalid mPresenter");
            return;
        }

        Activity activity = getActivity();
        presenter.handlePositiveClicked(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "onDismiss called");

        if (presenter == null) {
            HiAILog.e(TAG, "onDismiss, invalid mPresenter");
            super.onDismiss(dialog);
            return;
        }
        // checkClicked runs before the base onDismiss, and both paths end in super.onDismiss.
        presenter.checkClicked();
        super.onDismiss(dialog);
    }
}
