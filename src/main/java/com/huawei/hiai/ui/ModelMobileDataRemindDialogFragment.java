/*
 * Shows a confirmation dialog before a model resource download, with the formatted download size
 * in its message and, when auto update is off, a pre-checked box. The request is read from the
 * fragment arguments and handed, with this fragment, to a new ModelDialogController. Clicks and
 * cancellation report to the dialog action and to the DialogController. mResultPending makes sure
 * a dismiss with no recorded outcome still broadcasts result code -6.
 */
package com.huawei.hiai.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.oucmodel.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.util.ResourceRequestUtils;
import com.huawei.hiai.util.SizeFormatUtils;

public class ModelMobileDataRemindDialogFragment extends BaseDialogFragment implements DialogHost {
    private static final String TAG = ModelMobileDataRemindDialogFragment.class.getSimpleName();
    private CheckBox mCheckBox;
    private TextView mMsgContent;
    /**
     * Parsed from the arguments in createDialogData; the size text and every result broadcast read
     * it afterwards.
     */
    private ModelResourceRequest mResourceDownloadInfo;
    /**
     * Assigned only through setListener; onNegativeClicked and onCancelled call it without a null
     * check, so it has to be set before either runs.
     */
    private DialogController mListener;
    /**
     * Starts true and is cleared once a button or cancel has produced a result, so onDismiss
     * broadcasts -6 only when none has.
     */
    private boolean mResultPending = true;

    @Override
    protected DialogBuilder createDialogData() {
        Bundle bundle = getArguments();
        // Presence is checked first, so a missing key ends with null before the typed read in the
        // try block.
        if ((bundle == null) || (bundle.getParcelable("resource_download_information") == null)) {
            HiAILog.e(TAG, "bundle is null");
            return null;
        }
        try {
            // The generic getParcelable result is cast on assignment, so a parcelable of another
            // type throws ClassCastException here.
            mResourceDownloadInfo = bundle.getParcelable("resource_download_information");
        } catch (ClassCastException e) {
            HiAILog.e(TAG, "class type is error");
            return null;
        }

        // The instance is not stored here; mListener is filled only if setListener is called.
        new ModelDialogController(mResourceDownloadInfo, this);

        final DialogBuilder builder = new DialogBuilder();
        // No title is set when caller info is absent or its app name is null or empty.
        String clientName = (mResourceDownloadInfo.getCallerInfo() == null)
                ? null : mResourceDownloadInfo.getCallerInfo().getClientAppName();
        if (!TextUtils.isEmpty(clientName)) {
            builder.setTitle(clientName);
        }
        builder.setPositiveButton(android.R.string.ok);
        builder.setNegativeButton(R.string.dialog_button_cancel);
        // createContentView can return null, and the builder then gets a null view.
        builder.setView(createContentView());
        return builder;
    }

    /**
     * Inflates the message layout and fills in the size text; returns null when the activity, the
     * text view or, with auto update off, the checkbox is missing.
     */
    private View createContentView() {
        Activity activity = getActivity();
        View view;
        if (activity == null) {
            HiAILog.e(TAG, "context of activity is null");
            return null;
        }

        view = LayoutInflater.from(activity).inflate(R.layout.model_mobile_data_remind_dialog_layout, null);
        mMsgContent = view.findViewById(R.id.model_mobile_data_remind_dialog_content);
        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return null;
        }
        // Download size taken from the request, formatted for display, then substituted into
        // hiai_need_update.
        String title = SizeFormatUtils.formatSize(activity, ResourceRequestUtils.getDownloadSize(mResourceDownloadInfo));
        mMsgContent.setText(String.format(getString(R.string.hiai_need_update), title));

        AiEngineSettings setting = AiEngineSettings.getInstance(activity);
        // With auto update already on, the checkbox is never bound and mCheckBox stays null, so
        // handleAutoUpdateValue later changes nothing.
        if (setting.isAutoUpdateEnabled()) {
            return view;
        }

        mCheckBox = view.findViewById(R.id.checkbox);
        if (mCheckBox == null) {
            HiAILog.e(TAG, "mCheckBox is null");
            return null;
        }
        mCheckBox.setVisibility(View.VISIBLE);
        // Pre-checked, so confirming without touching it turns both auto update settings on.
        mCheckBox.setChecked(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }

        if (mMsgContent == null) {
            HiAILog.e(TAG, "mMsgContent is null");
            return;
        }

        String title = SizeFormatUtils.formatSize(activity, ResourceRequestUtils.getDownloadSize(mResourceDownloadInfo));
        mMsgContent.setText(String.format(getString(R.string.hiai_need_update), title));
    }

    @Override
    protected void onPositiveClicked() {
        super.onPositiveClicked();
        // Settings are saved before the action check, so they are stored even when no action
        // exists.
        handleAutoUpdateValue();
        DialogAction action = getDialogAction();
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        // Cleared before onPositive so a following dismiss does not broadcast -6; with no action
        // the flag stays set and a dismiss will report -6.
        mResultPending = false;
        dismissOnAction = false;
        action.onPositive();
    }

    @Override
    protected void onNegativeClicked() {
        super.onNegativeClicked();
        Activity activity = getActivity();
        // The listener is told and the activity finished before the action check, so both happen
        // even with no action.
        mListener.notifyCancelled();
        mListener.finishActivity(activity);

        DialogAction action = getDialogAction();
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        action.onNegative();
        // Reached only with a non-null action; otherwise the flag stays true and, if the dialog is
        // then dismissed, onDismiss sends the -6 instead, so it goes out once on either path.
        mResultPending = false;
        ModelRequestCallbackManager.getInstance().broadcastResult(mResourceDownloadInfo, -6);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mListener.notifyCancelled();

        Activity activity = getActivity();
        mListener.finishActivity(activity);
        // Cleared before the broadcast so a following onDismiss does not send -6 a second time.
        mResultPending = false;
        ModelRequestCallbackManager.getInstance().broadcastResult(mResourceDownloadInfo, -6);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.d(TAG, "dismiss in plugin tips dialog");
        if (mResultPending) {
            ModelRequestCallbackManager.getInstance().broadcastResult(mResourceDownloadInfo, -6);
        }
        super.onDismiss(dialog);
    }

    /**
     * Copies the checkbox state into both mobile data auto update and auto update enabled; for
     * example, unchecked sets both to false.
     */
    private void handleAutoUpdateValue() {
        if (mCheckBox == null) {
            HiAILog.e(TAG, "handleAutoUpdateValue mCheckBox is null");
            return;
        }

        final Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        boolean isChecked = mCheckBox.isChecked();
        HiAILog.d(TAG, "handleAutoUpdateValue checkState: " + isChecked);
        AiEngineSettings setting = AiEngineSettings.getInstance(activity);
        setting.setMobileDataAutoUpdate(isChecked);
        setting.setAutoUpdateEnabled(isChecked);
    }

    @Override
    public void setListener(DialogController listener) {
        mListener = listener;
    }

    @Override
    public void setDismissOnAction(boolean dismissOnAction) {
        // Writes the base class flag; onPositiveClicked also sets it to false directly.
        this.dismissOnAction = dismissOnAction;
    }
}
