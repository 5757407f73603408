/*
 * Single-method callback that receives the result code of an update check.
 */
package com.huawei.hiai.hiaid.upgrade;

import android.os.RemoteException;

public interface UpgradeCallback {
    void onCheckResult(int resultCode) throws RemoteException;
}
