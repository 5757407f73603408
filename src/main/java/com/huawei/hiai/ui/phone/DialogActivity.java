/*
 * Hosts the download, update and tips dialogs as fragments. onCreate restores dialogData from
 * saved state and then parses the launching intent, and onNewIntent parses each later intent the
 * same way. showDialog maps a type string to a show method. Each show method creates its fragment,
 * passes the shared dialogData bundle as its arguments and shows it under a fixed tag.
 * getResources adjusts the font scale before handing out resources.
 */
package com.huawei.hiai.ui.phone;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.AppConfirmDialogFragment;
import com.huawei.hiai.ui.BaseDialogActivity;
import com.huawei.hiai.ui.DialogWindowUtil;

public class DialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DialogWindowUtil.setPrivateFlag(getWindow());
        super.onCreate(savedInstanceState);

        // A saved bundle exists only when the activity is recreated; its dialogData is restored
        // before the intent is parsed.
        if (savedInstanceState != null) {
            dialogData = savedInstanceState.getBundle("save_state");
        }

        parseDialogData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent sent to this running instance is parsed here, since onCreate does not run
        // again.
        parseDialogData(intent);
    }

    @Override
    protected void showDialog(String type) {
        // Six type strings are handled; any other is logged and shows nothing. A null type throws
        // NullPointerException, as any switch on a null String does.
        switch (type) {
            case "resPackage_download_dialog": {
                showResPackageDownloadDialog();
                break;
            }

            case "plugin_download_tips_dialog": {
                showPluginTipsDialog();
                break;
            }

            case "resPackage_mobile_data_remind_dialog": {
                showResPackageMobileDataRemindDialog();
                break;
            }

            case "model_download_dialog": {
                showModelDownloadDialog();
                break;
            }

            case "app_update_confirm_dialog": {
                showAppConfirmDialog();
                break;
            }

            case "model_download_tips_dialog": {
                showModelMobileDataRemindDialog();
                break;
            }

            default: {
                HiAILog.e("DialogActivity", "invalid dialog type: " + type);
                break;
            }
        }
    }

    /**
     * Left empty, as is showAlternateDialog below.
     */
    @Override
    public void showExtendedDialog() { }

    @Override
    public void showAlternateDialog() { }

    // Caps very large font scales so the dialog layout stays usable
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();

        // Any scale above 1.9 is set to 2.0. For example, 1.95 is raised to 2.0, 3.0 is lowered to
        // 2.0, and 1.9 itself is kept.
        if (configuration.fontScale > 1.9F) {
            configuration.fontScale = 2.0F;
        }
        // The configuration is written back on every call, whether or not the scale changed.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Shows the resource package download dialog
     */
    @Override
    public void showResPackageDownloadDialog() {
        DialogFragment mobileNetworkDialogFragment = new ResPackageDownloadDialogFragment();
        // The fragment gets the activity's dialogData bundle as its arguments and is tagged with
        // the type string that showDialog maps to this method.
        mobileNetworkDialogFragment.setArguments(dialogData);
        mobileNetworkDialogFragment.show(getFragmentManager(), "resPackage_download_dialog");
    }

    /**
     * Shows the plugin mobile data remind dialog
     */
    @Override
    public void showPluginMobileDataRemindDialog() {
        DialogFragment mobileNetworkDialogFragment = new MobileNetworkDialogFragment();
        mobileNetworkDialogFragment.setArguments(dialogData);
        mobileNetworkDialogFragment.show(getFragmentManager(), "plugin_mobile_data_remind_dialog");
    }

    /**
     * Shows the resource package mobile data remind dialog
     */
    @Override
    public void showResPackageMobileDataRemindDialog() {
        DialogFragment resPackageMobileDataRemindDialogFragment = new ResPackageMobileDataRemindDialogFragment();
        resPackageMobileDataRemindDialogFragment.setArguments(dialogData);
        // Shown under the same tag as the resource package download dialog.
        resPackageMobileDataRemindDialogFragment.show(getFragmentManager(), "resPackage_download_dialog");
    }

    /**
     * Method invoked to show app confirm dialog
     */
    public void showAppConfirmDialog() {
        DialogFragment appConfirmDialogFragment = new AppConfirmDialogFragment();
        appConfirmDialogFragment.setArguments(dialogData);
        appConfirmDialogFragment.show(getFragmentManager(), "app_update_confirm_dialog");
    }

    /**
     * Method invoked to show resource download tips dialog
     */
    public void showPluginTipsDialog() {
        DialogFragment tipsDialogFragment = new PluginTipsDialogFragment();
        tipsDialogFragment.setArguments(dialogData);
        tipsDialogFragment.show(getFragmentManager(), "plugin_download_tips_dialog");
    }

    /**
     * Method invoked to show auto update confirm dialog
     */
    @Override
    public void showAutoUpdateRemindDialog() {
        DialogFragment autoUpdateRemindDialogFragment = new AutoUpdateRemindDialogFragment();
        autoUpdateRemindDialogFragment.setArguments(dialogData);

        autoUpdateRemindDialogFragment.show(getFragmentManager(), "auto_update_remind_dialog");
    }

    /**
     * Method invoked to show model mobile data remind dialog
     */
    public void showModelMobileDataRemindDialog() {
        DialogFragment modelMobileDataRemindDialogFragment = new ModelMobileDataRemindDialogFragment();
        modelMobileDataRemindDialogFragment.setArguments(dialogData);
        modelMobileDataRemindDialogFragment.show(getFragmentManager(), "model_download_tips_dialog");
    }

    /**
     * Method invoked to show model download dialog
     */
    @Override
    public void showModelDownloadDialog() {
        DialogFragment modelMobileDataRemindDialogFragment = new ModelDownloadDialogFragment();
        modelMobileDataRemindDialogFragment.setArguments(dialogData);
        modelMobileDataRemindDialogFragment.show(getFragmentManager(), "model_download_dialog");
    }
}
