/*
 * Routes dialog events to the screen a host shows next. The confirm and cancel handlers in the
 * second half each forward to one show or finish method, so a host that overrides only the show
 * methods gets the whole flow. A show method that a host leaves alone stays empty, and any handler
 * leading to it then does nothing.
 */
package com.huawei.hiai.ui.common;

/**
 * Operations a dialog or its presenter asks of the host activity. Every method has a default body,
 * so a host overrides only the dialogs it shows: the phone host (DialogActivity) overrides the
 * show*Dialog methods, the watch host (WatchDialogActivity) the show*DataRemind and
 * show*DownloadProgress methods. The other methods lead to those.
 */
public interface DialogAction {
    /**
     * Closes the host.
     */
    default void finishDialog() {
    }

    /**
     * Leads to finishDialog, so a host that overrides that one method closes the same way from
     * either call.
     */
    default void finishActivity() {
        finishDialog();
    }

    default void showExtendedDialog() {
    }

    default void showAlternateDialog() {
    }

    default void showResPackageDownloadDialog() {
    }

    default void showPluginMobileDataRemindDialog() {
    }

    default void showResPackageMobileDataRemindDialog() {
    }

    default void showAutoUpdateRemindDialog() {
    }

    default void showModelDownloadDialog() {
    }

    default void showPluginDataRemind() {
    }

    default void showResPackageDataRemind() {
    }

    default void showModelDataRemind() {
    }

    default void showAutoUpdateRemind() {
    }

    default void showModelDownloadProgress() {
    }

    default void showResPackageDownloadProgress() {
    }

    default void showPluginDownloadProgress() {
    }

    /**
     * The mobile-data reminder was confirmed: the download goes on with its progress.
     */
    default void startResPackageDownload() {
        showResPackageDownloadProgress();
    }

    default void startModelDownload() {
        showModelDownloadProgress();
    }

    default void startPluginDownload() {
        showPluginDownloadProgress();
    }

    /**
     * The download tips were confirmed on a mobile network: the data reminder comes first.
     */
    default void downloadModelsWithMobileData() {
        showModelDataRemind();
    }

    /**
     * On Wi-Fi the data reminder is skipped and the progress appears at once; the MobileData
     * variant shows the reminder first.
     */
    default void downloadModelsWithWifi() {
        showModelDownloadProgress();
    }

    default void downloadPluginsWithMobileData() {
        showPluginDataRemind();
    }

    default void downloadPluginsWithWifi() {
        showPluginDownloadProgress();
    }

    /**
     * The model mobile-data reminder was confirmed.
     */
    default void show() {
        showModelDownloadDialog();
    }

    /**
     * The resource package mobile-data reminder was confirmed.
     */
    default void onShow() {
        showResPackageDownloadDialog();
    }

    /**
     * Like showAutoUpdateDialog below, this only forwards to the matching remind dialog method, so
     * overriding the target is enough.
     */
    default void showDataFlowDialog() {
        showPluginMobileDataRemindDialog();
    }

    default void showAutoUpdateDialog() {
        showAutoUpdateRemindDialog();
    }

    /**
     * The user declined: the host closes.
     */
    default void cancel() {
        finishDialog();
    }

    /**
     * Same as cancel: both end in finishDialog, so a cancelled dialog and a declined one close the
     * host alike.
     */
    default void onCancelled() {
        finishDialog();
    }
}
