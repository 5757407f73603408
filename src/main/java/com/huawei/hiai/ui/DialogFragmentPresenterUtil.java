/*
 * Static helpers that identify the calling client of a resource request: one resolves the client's
 * app name, the other records when a dialog was shown to that client. Caller info comes from the
 * request itself for plugin and model requests and otherwise from the shared
 * ResPackageRequestCallbackManager. Both log and return early at the first missing value.
 */
package com.huawei.hiai.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PreferencesUtil;

import java.util.Optional;

public class DialogFragmentPresenterUtil {
    private static final String TAG = "DialogFragmentPresenterUtil";

    /**
     * get app name
     * @param resourceRequest app request
     * @return app name
     */
    public static Optional<String> resolveClientAppName(Parcelable resourceRequest) {
        if (resourceRequest == null) {
            HiAILog.e(TAG, "resourceRequest is null");
            return Optional.empty();
        }
        CallerInfo callerInfo;
        // Plugin and model requests carry their own caller info; any other Parcelable falls back
        // to the manager's current caller.
        if (resourceRequest instanceof PluginResourceRequest) {
            callerInfo = ((PluginResourceRequest)resourceRequest).getCallerInfo();
        } else if (resourceRequest instanceof ModelResourceRequest) {
            callerInfo = ((ModelResourceRequest)resourceRequest).getCallerInfo();
        } else {
            callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        }
        if (callerInfo == null) {
            HiAILog.e(TAG, "callerInfo is null");
            return Optional.empty();
        }
        String clientName = callerInfo.getClientAppName();
        // An empty name is treated like a missing one, so callers get an empty Optional rather
        // than an empty string.
        if (TextUtils.isEmpty(clientName)) {
            HiAILog.e(TAG, "clientName is empty");
            return Optional.empty();
        }
        return Optional.of(clientName);
    }

    // Stores the current time under the calling client's package name
    public static void recordDialogShown(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        // Always uses the manager's current caller rather than a request, so the time is stored
        // for whichever client is current at call time.
        CallerInfo callerInfo = ResPackageRequestCallbackManager.getInstance().getCurrentCallerInfo();
        if (callerInfo == null) {
            HiAILog.e(TAG, "CallerInfo is empty");
            return;
        }
        String clientPkgName = callerInfo.getClientPackageName();
        if (TextUtils.isEmpty(clientPkgName)) {
            HiAILog.e(TAG, "mClientPackageName is empty");
            return;
        }
        // A later call for the same package overwrites the earlier time.
        PreferencesUtil.storePrefLong(context, clientPkgName, System.currentTimeMillis());
    }
}
