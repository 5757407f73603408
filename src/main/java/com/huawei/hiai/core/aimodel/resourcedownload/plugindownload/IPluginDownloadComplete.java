/*
 * Listener that receives a single integer result code through onResult.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

public interface IPluginDownloadComplete {
    void onResult(int resultCode);
}
