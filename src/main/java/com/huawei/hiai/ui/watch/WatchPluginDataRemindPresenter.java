/*
 * Plugin version of the watch data reminder presenter. Cancel, back and dismissal without a tap
 * report failure code 3000 through PluginManager2, and a null context on confirm reports -1.
 * Confirm stores the isMobileDataNetwork preference and starts the plugin download through the
 * view's DialogAction. The clicked flag keeps onDismissed from reporting after either button.
 */
package com.huawei.hiai.ui.watch;

import android.content.Context;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.ui.common.DialogAction;
import com.huawei.hiai.ui.common.PresenterView;
import com.huawei.hiai.ui.common.ResourceDownloadPresenter;
import com.huawei.hiai.ui.common.watch.WatchDialogPresenter;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;

/**
 * 插件下载"数据提醒"的执行类
 */
public class WatchPluginDataRemindPresenter extends ResourceDownloadPresenter implements WatchDialogPresenter {
    private static final String TAG = "WatchPluginDataRemindPresenter";
    private PluginResourceRequest request6;
    private PresenterView dialog;
    private boolean clicked = false;

    public WatchPluginDataRemindPresenter(PluginResourceRequest request, PresenterView dialog) {
        super(request, dialog);
        this.request6 = request;
        this.dialog = dialog;
        this.dialog.setPresenter(this);
    }

    @Override
    public void handleNegative(Context context) {
        // 点击取消按钮，不升级
        clicked = true;
        // The failure is reported first, then the cache is released, the timestamp recorded and
        // the dialog action run.
        PluginManager2.getInstance().broadcastRequestFail(request6, 3000);
        releaseCache2();
        recordTimestamp(context);
        runDialogAction(dialog.getOperateAction());
    }
    @Override
    public void handlePositive(Context context) {
        clicked = true;
        if (context == null) {
            PluginManager2.getInstance().broadcastRequestFail(request6, -1);
            return;
        }

        // The preference is stored before the action check, so it persists even if the action is
        // missing.
        PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "isMobileDataNetwork", true);
        DialogAction action = dialog.getOperateAction();
        if (action == null) {
            HiAILog.e(TAG, "handlePositiveClicked, action is null");
            return;
        }

        dialog.setAutoUpdate(false);
        action.startPluginDownload();
    }

    @Override
    public void onDismissed() {
        if (!clicked) {
            HiAILog.d(TAG, "handleDismiss, isClicked is false");
            PluginManager2.getInstance().broadcastRequestFail(request6, 3000);
        }
    }

    @Override
    public void handleBack(Context context) {
        // Unlike handleNegative, back neither sets clicked nor records a timestamp or runs a
        // dialog action.
        PluginManager2.getInstance().broadcastRequestFail(request6, 3000);
        releaseCache2();
    }
}
