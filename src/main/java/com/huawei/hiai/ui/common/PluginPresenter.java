/*
 * Adds the plugin dialog's button, dismissal and no-click handling to the download presenter.
 */
package com.huawei.hiai.ui.common;

import android.content.Context;

/**
 * Operate button for plugin download dialog
 */
public interface PluginPresenter extends DownloadPresenter {
    void handleNegativeClicked(Context context);

    void handlePositiveClicked(Context context);

    void checkClicked();

    void onDismiss();

}
