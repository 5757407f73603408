/*
 * Confirmation dialog fragment that gives the base class a default DialogData and leaves display
 * and button handling to BaseDialogFragment.
 */
package com.huawei.hiai.ui;

import com.huawei.hiai.ui.common.BaseDialogFragment;

import java.util.Optional;

public class AppConfirmDialogFragment extends BaseDialogFragment {
    @Override
    protected Optional<DialogData> getDialogData() {
        return Optional.of(new DialogData());
    }

}
