/*
 * Activity base for dialog hosts: parseDialogData takes the "dialog_data" bundle from the
 * launching intent, and showDialogByType reads its "dialog_type" and passes it to the subclass's
 * showDialog. Missing data or an empty type closes the activity and its task through finishDialog.
 * The bundle is also written into saved state under "save_state" and cleared on destroy.
 */
package com.huawei.hiai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.DialogAction;

public abstract class BaseDialogActivity extends Activity implements DialogAction {
    private static final String TAG = BaseDialogActivity.class.getSimpleName();

    /**
     * Filled by parseDialogData; showDialogByType assumes it is non-null, so call that only after
     * a successful parse or after a subclass restores it.
     */
    protected Bundle dialogData;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogData = null;
    }

    protected abstract void showDialog(String dialogType);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogData != null) {
            outState.putBundle("save_state", dialogData);
        }
    }

    @Override
    public void finishDialog() {
        if (!isFinishing()) {
            // Removes the task as well as the activity; the isFinishing check avoids a second call
            // while finishing is already under way.
            finishAndRemoveTask();
        }
    }

    protected void parseDialogData(Intent intent) {
        if (intent == null) {
            HiAILog.e(TAG, "intent is null");
            return;
        }
        try {
            dialogData = intent.getBundleExtra("dialog_data");

        } catch (BadParcelableException error) {
            // A bad parcel leaves dialogData as it was, and the null check below closes the
            // activity if nothing was set.
            HiAILog.e(TAG, "resource request is not exist");
        }
        if (dialogData == null) {
            HiAILog.e(TAG, "mDialogData is null");
            finishDialog();
            return;
        }
        showDialogByType();
    }

    protected void showDialogByType() {
        String dialogType = dialogData.getString("dialog_type");
        HiAILog.d(TAG, "showDialog, dialogType is " + dialogType);
        if (TextUtils.isEmpty(dialogType)) {
            HiAILog.e(TAG, "showDialog, dialogType is null");
            finishDialog();
        } else {
            showDialog(dialogType);
        }
    }
}
