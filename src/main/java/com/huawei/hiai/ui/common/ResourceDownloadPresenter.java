/*
 * Shared base for presenters built around a ResourceDownloadRequest. It binds itself to the view
 * at construction and releases the request's cache through a new ResourceAgentImpl. It also stores
 * the current time under the caller's package name in preferences and finishes the host activity
 * through DialogAction.
 */
package com.huawei.hiai.ui.common;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PreferencesUtil;

public class ResourceDownloadPresenter implements Presenter {
    private static final String TAG = "a";
    protected ResourceDownloadRequest request;

    public ResourceDownloadPresenter(ResourceDownloadRequest request, PresenterView view) {
        this.request = request;
        // Subclass constructors run after this, so the view already holds this presenter when they
        // start.
        view.setPresenter(this);
    }

    @Override
    public void releaseCache2() {
        new ResourceAgentImpl().releaseCache(request);
    }

    @Override
    public void recordTimestamp(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        String clientPackageName = request.getCallerInfo().getClientPackageName();
        if (TextUtils.isEmpty(clientPackageName)) {
            HiAILog.e(TAG, "mClientPackageName is empty");
            return;
        }
        // The preference key is the caller's package name, so each client keeps one timestamp,
        // overwritten by each later call.
        PreferencesUtil.storePrefLong(context, clientPackageName, System.currentTimeMillis());
    }

    public void runDialogAction(DialogAction action) {
        // A null action only logs, and the host activity stays open.
        if (action == null) {
            HiAILog.e(TAG, "activity action is null");
            return;
        }
        action.finishActivity();
    }
}
