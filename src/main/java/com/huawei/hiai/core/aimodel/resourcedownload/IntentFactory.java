package com.huawei.hiai.core.aimodel.resourcedownload;

import android.content.Intent;

import com.huawei.hiai.ui.phone.DialogActivity;
import com.huawei.hiai.ui.watch.WatchDialogActivity;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * this class is used to be intent factory that specifies product type.
 *
 */
public class IntentFactory {
    private IntentFactory() {
    }

    /**
     * get intent based on device type.
     *
     * @param type device type
     * @return intent
     */
    static Intent getIntent(String type) {
        // Only the exact string "watch" selects the watch dialog; any other value, including null,
        // falls back to the phone dialog.
        if("watch".equals(type)) {
            return new Intent(AppContextHolder.getAppContext(), WatchDialogActivity.class);
        }
        return new Intent(AppContextHolder.getAppContext(), DialogActivity.class);
    }
}
