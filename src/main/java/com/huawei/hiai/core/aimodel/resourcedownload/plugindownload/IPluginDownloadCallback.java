/*
 * Listener that receives plugin download progress values and integer status codes through separate
 * calls.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

public interface IPluginDownloadCallback {
    void onProgress(int progress);

    void onStatus(int status);
}
