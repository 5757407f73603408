/*
 * Decides whether a client should be reminded to download AI model resources and starts the dialog
 * activity that asks the user. Packages in the always-remind list are always reminded. For other
 * packages, the last reminder time is read from a content provider, and a reminder is allowed only
 * when at least two hours have passed.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.IResourceAgent;
import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.hiaie.provider.ProviderCaller;
import com.huawei.hiai.hiaie.provider.ProviderOperation;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DownloadStrategy {
    private static final String TAG = DownloadStrategy.class.getSimpleName();
    private static final String PACKAGE_NAME_HUAWEI_HEALTH = "com.huawei.health";

    // 2 hours
    private static final int MIN_REMIND_GAP = 2 * 60 * 60 * 1000;
    /**
     * Packages listed here skip the time check and are always reminded; the static block adds one
     * package.
     */
    private static final List<String> ALWAYS_REMIND_PACKAGE_LIST;

    static {
        ALWAYS_REMIND_PACKAGE_LIST = new ArrayList<>(10);
        ALWAYS_REMIND_PACKAGE_LIST.add(PACKAGE_NAME_HUAWEI_HEALTH);
    }

    protected IResourceAgent mResourceAgent = new ResourceAgentImpl();

    /**
     * Determine if the client should to be remined to download ai model resource
     *
     * @param clientPackageName client package name
     * @param context           context
     * @return true if necessary to remind, false if not
     */
    protected boolean isNecessaryToRemind(String clientPackageName, Context context) {
        if (TextUtils.isEmpty(clientPackageName)) {
            HiAILog.e(TAG, "clientPackageName is empty");
            return false;
        }

        if (ALWAYS_REMIND_PACKAGE_LIST.contains(clientPackageName)) {
            HiAILog.d(TAG, "calling package always want to remind user to download");
            return true;
        }

        // Queries the engine content provider with a preference bundle for this package. A missing
        // result becomes null, and the reminder is then allowed.
        Bundle mBundle = (Bundle) ProviderCaller.call2(context, "content://com.huawei.provider.hiaiengine",
                "method_get_preference_operate",
                ProviderOperation.createPreferenceBundle(clientPackageName, 0)).orElse(null);
        long nowTime = System.currentTimeMillis();
        if (mBundle != null && mBundle.containsKey("method_get_preference_operate")) {
            long lastRemindTime = mBundle.getLong("method_get_preference_operate");
            // abs makes a recorded time in the future count by its distance too. For example, a
            // reminder 1 hour ago gives 3,600,000 < 7,200,000, so the result is false.
            long remindGap = Math.abs(nowTime - lastRemindTime);
            if (remindGap < MIN_REMIND_GAP) {
                HiAILog.d(TAG, "remindGap is less than 2 hours");
                return false;
            }
        }
        return true;
    }

    /**
     * create a dialog activity.
     *
     * @param resourceDownloadInformation requested resource information
     * @param dialogType                  dialog type: download wifi dialog, flow download model, flow download plugin
     */
    protected void showDialog(Parcelable resourceDownloadInformation, String dialogType) {
        HiAILog.i(TAG, "showDialog called");
        // IntentFactory picks the watch dialog activity when the product type is "watch" and the
        // phone one otherwise.
        Intent intent = IntentFactory.getIntent(ProductTypeUtil.getProductType());
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // makes it start in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("dialog_type", dialogType);
        bundle.putParcelable("resource_download_information", resourceDownloadInformation);
        intent.putExtra("dialog_data", bundle);
        try {
            AppContextHolder.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HiAILog.e(TAG, "showDialog, start activity exception");
        }
    }
}
