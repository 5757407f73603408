/*
 * Asks the user whether to turn on automatic updates. getDialogData sets the two button labels and
 * the inflated title and message view. A positive click writes true to both the engine center and
 * the model auto-update settings and sets the inherited dismissActivity flag. A negative click
 * only calls cancel on the host's DialogAction, if there is one.
 */
package com.huawei.hiai.ui.phone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;

import java.util.Optional;

public class AutoUpdateRemindDialogFragment extends BaseDialogFragment {
    private static final String TAG = AutoUpdateRemindDialogFragment.class.getSimpleName();
    private TextView titleView;
    private TextView messageView;

    /**
     * Returns empty when the fragment has no activity or the message view is not found in the
     * inflated layout.
     */
    private Optional<View> createContentView() {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.auto_update_remind_dialog_content, null);
        titleView = contentView.findViewById(R.id.auto_update_remind_dialog_title);
        titleView.setText(getString(R.string.ui_auto_update_remind_title));
        messageView = contentView.findViewById(R.id.auto_update_remind_dialog_message);
        if (messageView == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return Optional.empty();
        }
        messageView.setText(getString(R.string.ui_auto_update_remind_content));
        return Optional.ofNullable(contentView);
    }

    /**
     * Writes the same value to both settings. While the fragment has no activity, nothing is
     * written.
     */
    private void applyAutoUpdate(boolean isAutoUpdate) {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        HiAILog.d(TAG, "handleAutoUpdateValue state: " + isAutoUpdate);
        AiEngineSettings settings = AiEngineSettings.getInstance(activity);
        settings.setAiEngineCenterEnabled(isAutoUpdate);
        settings.setAutoUpdateModelEnabled(isAutoUpdate);
    }

    @Override
    protected Optional<DialogData> getDialogData() {
        DialogData data = new DialogData();
        data.setPositiveButtonResId(R.string.ui_auto_update_start_space);
        data.setNegativeButtonResId(R.string.cancel_update);

        Optional<View> view = createContentView();
        // A missing content view becomes a null view, yet the data is still returned, so the
        // dialog can show with buttons only.
        data.setView(view.orElse(null));
        HiAILog.d(TAG, "getDialogData over");
        return Optional.of(data);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void onNegativeClick() {
        super.onNegativeClick();
        HiAILog.d(TAG, "onNegativeClicked");

        // With no host action, the click only logs and no cancel reaches the host.
        DialogAction action = getHostOperateAction().orElse(null);
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }

        action.cancel();
    }

    @Override
    protected void onPositiveClick() {
        super.onPositiveClick();
        HiAILog.d(TAG, "onPositiveClicked");
        applyAutoUpdate(true);
        // Set only on the positive path, after the settings are written; a negative click leaves
        // dismissActivity as it was.
        dismissActivity = true;
    }
}
