/*
 * Binder front end for plugin labels: each call logs and returns the matching value from the
 * PluginLabelManager2 singleton, whose labels are computed once on first access.
 * getPluginLabelInfo hands over the whole label object, and each single-label getter returns one
 * of its fields. The binder holds no state of its own, and its first call triggers label
 * initialisation in the manager.
 */
package com.huawei.hiai.service.pluginlabel;

import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginlabel.DPluginLabelInfo;
import com.huawei.hiai.pdk.pluginlabel.IPluginLabel;
import com.huawei.hiai.pdk.utils.HiAILog;

public class PluginLabelBinder extends IPluginLabel.Stub {

    private static final String TAG = PluginLabelBinder.class.getSimpleName();

    @Override
    public String getCameraLabel() throws RemoteException {
        HiAILog.d(TAG, "getCameraLabel received");
        return PluginLabelManager2.getInstance().getCameraLabel();
    }

    @Override
    public String getComputationalResourceLabel() throws RemoteException {
        HiAILog.d(TAG, "getComputationalResourceLabel received");
        return PluginLabelManager2.getInstance().getComputationalResourceLabel();
    }

    @Override
    public String getDistanceLabel() throws RemoteException {
        HiAILog.d(TAG, "getDistanceLabel received");
        return PluginLabelManager2.getInstance().getDistanceLabel();
    }

    @Override
    public DPluginLabelInfo getPluginLabelInfo() throws RemoteException {
        HiAILog.d(TAG, "getPluginLabelInfo received");
        // Returns the manager's shared label object rather than a copy made here.
        return PluginLabelManager2.getInstance().getPluginLabelInfo();
    }

    @Override
    public String getRegionLabel() throws RemoteException {
        HiAILog.d(TAG, "getRegionLabel received");
        return PluginLabelManager2.getInstance().getRegionLabel();
    }

    @Override
    public String getXpuLabel() throws RemoteException {
        HiAILog.d(TAG, "getXpuLabel received");
        return PluginLabelManager2.getInstance().getXpuLabel();
    }
}
