/*
 * Base for dialog fragments whose host activity implements DialogAction. It builds an AlertDialog
 * from the subclass's DialogData, routes button clicks to overridable hooks, and finishes the host
 * activity when the dialog is dismissed. onAttach rejects any host that is not a DialogAction.
 * onCreateDialog builds the dialog from the subclass's data, and onStart then makes it
 * non-cancelable, installs the back-key listener and applies the window setup. Every dismissal
 * reaches onDismiss, which calls the host's finishActivity unless dismissActivity has been
 * cleared.
 */
package com.huawei.hiai.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.DialogWindowUtil;

import java.util.Optional;

public abstract class BaseDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener {

    private static final String TAG = BaseDialogFragment.class.getSimpleName();

    /**
     * Used for determines that weather need to dismiss activity
     */
    protected boolean dismissActivity = true;

    /**
     * Get Dialog data, subclass should implement it
     *
     * @return The instance of DialogData
     */
    protected abstract Optional<DialogData> getDialogData();

    /**
     * Notify the activity that dialog will dismiss
     */
    protected void notifyDialogDismiss() {
        // The Optional is empty when no activity is attached or the host is not a DialogAction; in
        // that case nothing is finished.
        DialogAction action = this.getHostOperateAction().orElse(null);
        if (action == null) {
            HiAILog.e(TAG, "action is null");
            return;
        }
        action.finishActivity();
    }

    /**
     * Get the operate interface for the dialog, it belongs to the activity
     *
     * @return The operate interface for the dialog
     */
    protected Optional<DialogAction> getHostOperateAction() {
        final Activity activity = getActivity();
        if (activity == null) {
            HiAILog.e(TAG, "activity is null");
            return Optional.empty();
        }

        if (!(activity instanceof DialogAction)) {
            HiAILog.e(TAG, "activity must implements IOperateAction");
            return Optional.empty();
        }
        DialogAction action = (DialogAction) activity;
        return Optional.of(action);
    }

    /**
     * Init dialog
     */
    protected void initDialog() {
        // A non-cancelable dialog is not closed automatically by back or outside touches, so onKey
        // below closes it explicitly on back.
        setCancelable(false);
        Dialog dialog = getDialog();
        // When there is no dialog, the key listener and window setup are both skipped.
        if (dialog == null) {
            HiAILog.e(TAG, "initDialog dialog is null");
            return;
        }

        dialog.setOnKeyListener(this);
        DialogWindowUtil.initDialogWindow(dialog.getWindow(), this.getContext());
    }

    /**
     * Dismiss dialog
     */
    protected void dismissDialog() {
        dismiss();
    }

    protected void onPositiveClick() {
    }

    protected void onNegativeClick() {
    }

    @Override
    public void onAttach(Context context) {
        // Checked before super.onAttach, so a wrong host fails at attach time rather than letting
        // later finishActivity calls be lost.
        if (!(context instanceof DialogAction)) {
            throw new IllegalArgumentException("the activity of DialogFragment must implements IOperateAction!!!");
        }

        super.onAttach(context);
    }

    /**
     * @param context The dialog that received the click
     * @param event The button that was clicked
     */
    @Override
    public void onClick(DialogInterface context, int event) {
        // Any other button, such as neutral, is only logged; onCreateDialog never adds a neutral
        // button.
        switch (event) {
            case Dialog.BUTTON_POSITIVE:
                onPositiveClick();
                break;
            case Dialog.BUTTON_NEGATIVE:
                onNegativeClick();
                break;
            default:
                HiAILog.e(TAG, "illegal click event: " + event);
                break;
        }
    }

    /**
     * Instantiate the AlertDialog
     *
     * @param savedInstanceState the saved instance state
     * @return An instance of the AlertDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HiAILog.i(TAG, "onCreateDialog called");
        Activity activity = getActivity();
        // Falls back to the base class's plain Dialog, so a dialog is still returned, without
        // title or buttons.
        if (activity == null) {
            HiAILog.e(TAG, "context is null");
            return super.onCreateDialog(savedInstanceState);
        }

        DialogData dialogData = getDialogData().orElse(null);
        if (dialogData == null) {
            HiAILog.e(TAG, "dialogData is null");
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-empty text wins over the resource id. For example, title "" with titleResId 0 gives
        // "", so no title is set at all.
        String title = this.getTextOrResource(dialogData.getTitle(), dialogData.getTitleResId());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        String message = this.getTextOrResource(dialogData.getMessage(), dialogData.getMessageResId());
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        int resId = dialogData.getPositiveButtonResId();
        // Only ids above 0 add a button, so the default of 0 leaves it out; both buttons report to
        // this fragment's onClick.
        if (resId > 0) {
            builder.setPositiveButton(resId, this);
        }

        resId = dialogData.getNegativeButtonResId();
        if (resId > 0) {
            builder.setNegativeButton(resId, this);
        }

        View view = dialogData.getView();
        if (view != null) {
            builder.setView(view);
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        HiAILog.i(TAG, "onDismiss called, mIsDismissActivity:" + dismissActivity);
        super.onDismiss(dialog);

        // When a subclass has cleared dismissActivity, the host activity keeps running after this
        // dialog goes away.
        if (!dismissActivity) {
            HiAILog.d(TAG, "onDismiss mIsDismissActivity is false");
            return;
        }

        notifyDialogDismiss();
    }

    /**
     * @param dialog The Dialog this listener is attached to
     * @param keyCode The KeyEvent code we're listening for
     * @param event A stream of information about a key event
     * @return boolean
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP means one back press dismisses once, not on both down and up.
        // Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissDialog();
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateDialog has produced the dialog, so the settings are
        // applied again each time the fragment starts.
        initDialog();
    }

    private String getTextOrResource(String text, int textResId) {
        if (!TextUtils.isEmpty(text)) {
            return text;
        }

        // For example, empty text with textResId 0 gives "", which onCreateDialog treats as
        // absent.
        return textResId > 0 ? getString(textResId) : "";
    }

    /**
     * The dialog titles and buttons content
     */
    public static class DialogData {
        /**
         * The zero ids and empty strings are the values onCreateDialog treats as absent, so an
         * untouched DialogData builds an empty dialog.
         */
        private int titleResId = 0;
        private String title = "";
        private int messageResId = 0;
        private String message = "";
        private int positiveButtonResId = 0;
        private int negativeButtonResId = 0;
        private View view = null;

        public int getNegativeButtonResId() {
            return negativeButtonResId;
        }

        public View getView() {
            return view;
        }

        public int getMessageResId() {
            return messageResId;
        }

        public String getMessage() {
            return message;
        }

        public int getPositiveButtonResId() {
            return positiveButtonResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public String getTitle() {
            return title;
        }

        public void setNegativeButtonResId(int negativeButtonResId) {
            this.negativeButtonResId = negativeButtonResId;
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setMessageResId(int messageResId) {
            this.messageResId = messageResId;
        }

        public void setPositiveButtonResId(int positiveButtonResId) {
            this.positiveButtonResId = positiveButtonResId;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
