/*
 * Base for download strategies. It decides whether to remind a user about a resource download and
 * launches a dialog activity for that reminder. isNecessaryToRemind allows at most one reminder
 * every two hours, based on a last-remind time that a content provider returns for the package.
 * Packages in a fixed always-remind list skip that check. showDialog packs the request into an
 * explicit intent. Each instance builds its own resource agent for subclasses to use.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.hiaie.provider.ProviderOperation;
import com.huawei.hiai.hiaie.provider.ProviderCaller;

import java.util.ArrayList;
import java.util.List;

public class AbsDownloadStrategy {
    private static final String TAG = AbsDownloadStrategy.class.getSimpleName();
    private static final String PACKAGE_NAME_HUAWEI_HEALTH = "com.huawei.health";
    private static final List<String> ALWAYS_REMIND_PACKAGE_LIST = new ArrayList<>(10);
    /**
     * 2 * 3600 * 1000 = 7,200,000 ms, which is two hours; the product stays well within int range.
     */
    private static final int MIN_REMIND_GAP = 2 * 3600 * 1000;

    protected IResourceAgent mResourceAgent;

    static {
        ALWAYS_REMIND_PACKAGE_LIST.add(PACKAGE_NAME_HUAWEI_HEALTH);
    }

    public AbsDownloadStrategy() {
        mResourceAgent = new ResourceAgentImpl();
    }

    protected boolean isNecessaryToRemind(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            HiAILog.e(TAG, "clientPackageName is empty");
            return false;
        }

        // Packages in the always-remind list skip the provider lookup, so they are never
        // throttled.
        if (ALWAYS_REMIND_PACKAGE_LIST.contains(packageName)) {
            HiAILog.d(TAG, "calling package always want to remind user to download");
            return true;
        }

        // The provider result may be absent. orElse(null) turns that into null, which, like a
        // missing key, falls through to returning true.
        Bundle resultBundle = ProviderCaller.call2(context, "content://com.huawei.provider.hiaiengine",
            "method_get_preference_operate", ProviderOperation.createPreferenceBundle(
                packageName,
                0)).orElse(null);
        if (resultBundle != null && resultBundle.containsKey(
            "method_get_preference_operate")) {
            long lastRemindTime = resultBundle.getLong("method_get_preference_operate");
            // Math.abs also blocks reminders when the stored time lies less than two hours in the
            // future. Example: a stored time one hour ago gives 3,600,000 < 7,200,000, so the
            // method returns false.
            if (Math.abs(System.currentTimeMillis() - lastRemindTime) < MIN_REMIND_GAP) {
                HiAILog.d(TAG, "remindGap is less than 2 hours");
                return false;
            }
        }

        return true;
    }

    protected void showDialog(ResourceDownloadRequest request, String downloadType) {
        Intent intent = new Intent("com.huawei.hiai.action.START_DIALOG");
        intent.setClassName("com.huawei.hiai", "com.huawei.hiai.ui.phone.DialogActivity");
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("dialog_type", downloadType);
        dialogBundle.putParcelable("resource_download_information", request);
        // The dialog reads its type and the request from a nested bundle under "dialog_data", not
        // from top-level extras.
        intent.putExtra("dialog_data", dialogBundle);

        try {
            AppContextHolder.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            HiAILog.e(TAG, "show model mobile data remind dialog exception " + exception.getMessage());
        }
    }
}
