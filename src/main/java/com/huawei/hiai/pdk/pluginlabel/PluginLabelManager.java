/*
 * Singleton client for label info. It holds the core service interface set earlier, fetches the
 * label binder from it on each call and asks that binder for the label set. It logs and returns
 * null on any failure.
 */
package com.huawei.hiai.pdk.pluginlabel;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Client side of the plugin label service: reaches IPluginLabel through the core service binder
 * set with setCoreService. Without one, or when the core refuses, there is no label info (null).
 */
public class PluginLabelManager {
    private static final String TAG = "PluginLabelManager";
    private static final PluginLabelManager INSTANCE = new PluginLabelManager();
    private ICoreService coreService;

    public static PluginLabelManager getInstance() {
        return INSTANCE;
    }

    public void setCoreService(IBinder binder) {
        // A null binder leaves coreService null, since asInterface returns null for it, so later
        // lookups log and return null.
        coreService = ICoreService.Stub.asInterface(binder);
    }

    public DPluginLabelInfo getPluginLabelInfo() {
        if (coreService == null) {
            HiAILog.e(TAG, "core service is not set");
            return null;
        }
        try {
            IPluginLabel label = IPluginLabel.Stub.asInterface(coreService.getPluginLabelBinder());
            return label == null ? null : label.getPluginLabelInfo();
        } catch (RemoteException e) {
            HiAILog.e(TAG, "getPluginLabelInfo failed");
            return null;
        }
    }
}
