/*
 * Builds a dialog holding only the model-update risk warning message and a single "got it"
 * positive button; no title, negative button or custom view is set.
 */
package com.huawei.hiai.ui.phone;

import com.huawei.hiai.R;
import com.huawei.hiai.ui.common.BaseDialogFragment;

import java.util.Optional;

public class RiskWarningDialogFragment extends BaseDialogFragment {
    @Override
    protected Optional<DialogData> getDialogData() {
        DialogData dialogData = new DialogData();
        dialogData.setMessageResId(R.string.model_update_risk_warning);
        dialogData.setPositiveButtonResId(R.string.got_it);
        return Optional.of(dialogData);
    }
}
