/*
 * Watch tips dialog that asks the user to confirm a plugin download or update. loadResourceRequest
 * keeps a PluginResourceRequest and creates a WatchPluginDownloadTipsPresenter on this fragment,
 * and setPresenter accepts only that presenter type. fillDialogData sets a generic tips title.
 * addCustomContent chooses update or download wording by whether all plugins are up to date,
 * writes the formatted total size into msgContent, and sets the button labels.
 */
package com.huawei.hiai.ui.watch;

import android.text.TextUtils;

import com.huawei.hiai.R;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.ui.common.Presenter;
import com.huawei.hiai.ui.common.watch.AbsWatchDownloadTipsDialogFragment;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.ResourceRequestUtil;

import java.util.Locale;

public class WatchPluginDownloadTipsDialogFragment extends AbsWatchDownloadTipsDialogFragment {
    private static final String TAG = "WatchPluginDownloadTipsDialogFragment";
    private PluginResourceRequest pluginRequest;

    /**
     * Download wording: the message carries the formatted total size, the positive button reads
     * download, and the negative button comes from a fixed resource id.
     */
    private void setDownloadContent(BaseDialogFragment.DialogData dialogData) {
        this.msgContent.setText(String.format(Locale.ROOT, getString(R.string.plugin_download_dialog_describle_watch), FileUtil2.formatFileSize(this.context, ResourceRequestUtil.getTotalResourceSize(this.pluginRequest))));
        dialogData.setPositiveButtonResId(R.string.download);
        dialogData.setNegativeButtonResId(2131755147);
    }

    /**
     * Update wording follows the same pattern with update and cancel labels, using the same total
     * size.
     */
    private void setUpdateContent(BaseDialogFragment.DialogData dialogData) {
        this.msgContent.setText(String.format(Locale.ROOT, getString(R.string.plugin_update_describle), FileUtil2.formatFileSize(this.context, ResourceRequestUtil.getTotalResourceSize(this.pluginRequest))));
        dialogData.setPositiveButtonResId(R.string.download_dialog_update);
        dialogData.setNegativeButtonResId(R.string.cancel);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        if (!(presenter instanceof WatchPluginDownloadTipsPresenter)) {
            HiAILog.e(TAG, "setPresenter, invalid presenter");
            return;
        }
        this.presenter = (WatchPluginDownloadTipsPresenter) presenter;
    }

    @Override
    public void loadResourceRequest() {
        if (!(this.resourceRequest instanceof PluginResourceRequest)) {
            HiAILog.e(TAG, "mBaseResourceRequest invalid PluginResourceRequest");
            return;
        }
        PluginResourceRequest pluginResourceRequest = (PluginResourceRequest) this.resourceRequest;
        this.pluginRequest = pluginResourceRequest;
        new WatchPluginDownloadTipsPresenter(pluginResourceRequest, this);
    }

    @Override
    public void fillDialogData(BaseDialogFragment.DialogData dialogData) {
        String tapSource = getString(R.string.tips);
        // The title is set only when the string is non-empty, so an empty resource leaves the
        // existing title in place.
        if (!TextUtils.isEmpty(tapSource)) {
            dialogData.setTitle(tapSource);
        }
    }

    @Override
    public void addCustomContent(BaseDialogFragment.DialogData dialogData) {
        // Both helpers dereference msgContent as well as pluginRequest, but only the request is
        // checked here, so the message view must already exist.
        if (this.pluginRequest == null) {
            HiAILog.e(TAG, "setDialogMessage, mPluginResourceRequest is null");
        } else if (ResourceRequestUtil.allPluginsUpToDate(this.pluginRequest)) {
            HiAILog.i(TAG, "packContentView, crop update view");
            setUpdateContent(dialogData);
        } else {
            HiAILog.i(TAG, "packContentView, crop download view");
            setDownloadContent(dialogData);
        }
    }
}
