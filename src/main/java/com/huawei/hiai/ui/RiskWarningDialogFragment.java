/*
 * Builds a fixed risk warning dialog with one message and a single positive button, with no title,
 * no negative button and no click overrides.
 */
package com.huawei.hiai.ui;

import com.huawei.hiai.R;

public class RiskWarningDialogFragment extends BaseDialogFragment {
    @Override
    protected DialogBuilder createDialogData() {
        final DialogBuilder builder = new DialogBuilder();
        builder.setMessage(R.string.risk_warning_dialog_content);
        builder.setPositiveButton(R.string.risk_warning_dialog_button);
        return builder;
    }
}
