/*
 * Translates plugin update callbacks into a state code for IPluginDownloadCallback and a final
 * result for IPluginDownloadComplete. Both are set through the setters and are called on progress
 * events and on handled statuses. Status 4 raises downloadStarted, which changes the state
 * reported for some failures.
 */
package com.huawei.hiai.engine.plugin.download;

import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadCallback;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.IPluginDownloadComplete;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

public class PluginDownloadListener extends IPluginUpdateStateListener.Stub {
    private static final String TAG = PluginDownloadListener.class.getSimpleName();

    private IPluginDownloadCallback downloadCallback;
    private IPluginDownloadComplete downloadComplete;
    /**
     * Set once status 4 arrives and never cleared, so one listener instance tracks a single
     * download.
     */
    private boolean downloadStarted = false;

    /**
     * Reports state 3 after status 4 was seen and state 5 before it, with a completion result of
     * -14 either way. For example, -1 arriving before 4 gives onStatus(5) followed by
     * onResult(-14).
     */
    private void notifyDownloadFailed() {
        if (downloadStarted) {
            downloadCallback.onStatus(3);
        } else {
            downloadCallback.onStatus(5);
        }
        downloadComplete.onResult(-14);
    }

    @Override
    public void onProgress(int tag, int progress) {
        HiAILog.d(TAG, "onProgress, download progress:" + progress);
        downloadCallback.onProgress(progress);
    }

    @Override
    public void onStatus(int tag, int status, String errorMsg) {
        HiAILog.d(TAG, "download status " + status);
        // Failure codes split three ways, all reporting -14. Codes -1, -3 and -11 depend on
        // downloadStarted. Codes -2 and -4 to -6, -99 and -100 always give state 5. Codes -7 to
        // -10 always give state 3.
        switch (status) {
            case 0:
                downloadCallback.onStatus(4);
                downloadComplete.onResult(0);
                return;
            case 4:
                downloadStarted = true;
                return;
            case 10:
                downloadCallback.onStatus(2);
                downloadComplete.onResult(10);
                return;

            // 失败场景
            case -1:
            case -3:
            case -11:
                notifyDownloadFailed();
                return;
            case -2:
            case -4:
            case -5:
            case -6:
                downloadCallback.onStatus(5);
                downloadComplete.onResult(-14);
                return;

            case -7:
            case -8:
            case -9:
            case -10:
                downloadCallback.onStatus(3);
                downloadComplete.onResult(-14);
                return;

            case -99:
            case -100:
                downloadCallback.onStatus(5);
                downloadComplete.onResult(-14);
                return;
            default:
                return;
        }
    }

    public void setDownloadCallback(IPluginDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setDownloadComplete(IPluginDownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }
}
