/*
 * Mobile-data reminder dialog whose view offers an auto-update checkbox and whose positive button
 * saves that choice and hands off to a host action. createContentView inflates the layout, lets
 * the subclass fill the message text, and shows the checkbox, pre-checked, only while automatic
 * model update is off in AiEngineSettings. On a positive click the checkbox state is written to
 * two settings, then the action from getHostOperateAction is passed to the subclass's showAction.
 */
package com.huawei.hiai.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;

import java.util.Optional;

public abstract class AbsResourceMobileDataRemindDialogFragment extends BaseDialogFragment implements PresenterView {
    private static final String TAG = AbsResourceMobileDataRemindDialogFragment.class.getSimpleName();

    /**
     * Starts true and is cleared on a positive click that finds a host action; it is not read in
     * this class.
     */
    protected boolean mCheckedByDefault = true;
    protected TextView mMsgContent;
    /**
     * Looked up only while auto update is off; if it was never looked up it stays null and
     * handleAutoUpdateValue changes nothing.
     */
    protected CheckBox mCheckBox;

    @Override
    protected void onPositiveClick() {
        super.onPositiveClick();
        // Settings are saved before the host action is looked up, so the choice is kept even when
        // no action exists.
        handleAutoUpdateValue();
        Optional<DialogAction> actionOptional = getHostOperateAction();
        DialogAction action = actionOptional.orElse(null);
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        mCheckedByDefault = false;
        // Both flags are cleared only when an action exists, just before the subclass runs it.
        dismissActivity = false;
        showAction(action);
    }

    protected Optional<View> createContentView() {
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context of activity is null");
            return Optional.empty();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the returned view is left for the dialog to attach.
        View dialogView = layoutInflater.inflate(R.layout.dialog_set_presenter, null);
        mMsgContent = dialogView.findViewById(R.id.msg_content);
        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return Optional.empty();
        }
        initMessageContent();

        // When auto update is already on, mCheckBox is not reassigned and keeps whatever value it
        // held before.
        if (!AiEngineSettings.getInstance(activity).isAutoUpdateModelEnabled()) {
            mCheckBox = dialogView.findViewById(R.id.set_presenter_cb);
            if (mCheckBox == null) {
                HiAILog.e(TAG, "mCheckBox is null");
                return Optional.empty();
            }
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(true);
        }
        return Optional.ofNullable(dialogView);
    }

    private void handleAutoUpdateValue() {
        if (mCheckBox == null) {
            HiAILog.e(TAG, "handleAutoUpdateValue mCheckBox is null");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }

        boolean checkState = mCheckBox.isChecked();
        HiAILog.d(TAG, "handleAutoUpdateValue checkState: " + checkState);
        AiEngineSettings settings = AiEngineSettings.getInstance(activity);
        // One checkbox drives both the engine-center and the auto-update-model settings, e.g.
        // unchecking sets both to false.
        settings.setAiEngineCenterEnabled(checkState);
        settings.setAutoUpdateModelEnabled(checkState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getActivity();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        // Only logs; the dialog still starts without a message view.
        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
        }
    }

    //Handle the host action after the positive click
    protected abstract void showAction(DialogAction action);

    //Display content
    protected abstract void initMessageContent();
}
