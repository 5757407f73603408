/*
 * Receives plugin update callbacks through the IPluginUpdateStateListener stub and forwards a
 * reduced result to the IPluginDownloadComplete given to setDownloadComplete. Progress is only
 * logged, while each handled status makes one onResult call, so the completion object has to be
 * set before statuses arrive.
 */
package com.huawei.hiai.engine.plugin.download;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadComplete;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.notification.PluginNotificationManager;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

public class DownloadStatusListener extends IPluginUpdateStateListener.Stub {
    private static final String TAG = DownloadStatusListener.class.getSimpleName();

    private IPluginDownloadComplete downloadComplete;

    @Override
    public void onProgress(int id, int progress) {
        HiAILog.d(TAG, "download progress " + progress);
    }

    @Override
    public void onStatus(int tag, int status, String errorMsg) {
        HiAILog.d(TAG, "download status " + status);
        // Status 0 refreshes all plugin notifications before reporting 0. Every code from -1 to
        // -11, plus -99 and -100, collapses to -14, and 10 passes through unchanged. Any other
        // status, such as 4, reports nothing.
        switch (status) {
            case 0:
                // 刷新通知状态信息
                PluginNotificationManager.getInstance().refreshAll();
                downloadComplete.onResult(0);
                break;

            // 失败场景
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
            case -8:
            case -9:
            case -10:
            case -11:
                downloadComplete.onResult(-14);
                break;

            case -99:
            case -100:
                downloadComplete.onResult(-14);
                break;

            case 10:
                downloadComplete.onResult(10);
                break;

            default:
                break;
        }
    }

    public void setDownloadComplete(IPluginDownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }
}
