/*
 * Integer status codes for a plugin resource, from 1 for downloading through 5 for download
 * failure. The private constructor prevents instantiation.
 */
package com.huawei.hiai.core.aimodel.resourcedownload.plugindownload;

public class PluginDownloadStatus {
    public static final int RESOURCE_DOWNLOADING = 1;
    public static final int RESOURCE_INSTALLING = 2;
    public static final int RESOURCE_INSTALL_FAILED = 3;
    public static final int RESOURCE_INSTALL_SUCCESS = 4;
    public static final int RESOURCE_DOWNLOAD_FAILED = 5;

    private PluginDownloadStatus() {

    }

}
