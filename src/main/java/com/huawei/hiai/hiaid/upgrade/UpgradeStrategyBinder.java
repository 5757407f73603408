/*
 * Serves update checks and app updates over a binder, routing each request to the UpgradeManager
 * singleton built from the application context. Requests that name an arbitrary package must first
 * pass a caller permission check. The two methods without a package argument always target the
 * fixed package string. Check results travel back to the remote caller through the supplied
 * indicator.
 */
package com.huawei.hiai.hiaid.upgrade;

import android.os.RemoteException;

import com.huawei.hiai.upgrade.UpgradeManager;
import com.huawei.hiai.pdk.upgradestrategy.IUpgradeIndicator;
import com.huawei.hiai.pdk.upgradestrategy.IUpgradeStrategy;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PermissionUtil;

public class UpgradeStrategyBinder extends IUpgradeStrategy.Stub {

    private static final String TAG = UpgradeStrategyBinder.class.getSimpleName();

    @Override
    public void checkAppUpdate(IUpgradeIndicator mUpgradeIndicator, String packageName) throws RemoteException {
        HiAILog.i(TAG, "checkAppUpdate");
        // A denied caller gets no result: the method returns before the indicator is ever called,
        // so the remote side never sees a check result.
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "checkAppUpdate permission deny");
            return;
        }

        UpgradeManager upgradeManager = UpgradeManager.getInstance(AppContextHolder.getAppContext());
        // The lambda adapts the remote indicator to the manager's callback, passing each result
        // code through unchanged.
        upgradeManager.checkUpdate(resultCode -> mUpgradeIndicator.onCheckResult(resultCode), packageName);
    }

    @Override
    public void checkHiAiAppUpdate(IUpgradeIndicator upgradeIndicator) throws RemoteException {
        HiAILog.i(TAG, "checkHiAiAppUpdate");
        UpgradeManager upgradeManager = UpgradeManager.getInstance(AppContextHolder.getAppContext());
        upgradeManager.checkUpdate(resultCode -> upgradeIndicator.onCheckResult(resultCode), "com.huawei.hiai");
    }

    @Override
    public void updateApp(int updateType, String packageName) throws RemoteException {
        HiAILog.i(TAG, "updateApp");
        // As in checkAppUpdate, a denied caller is only logged and nothing is updated.
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "updateApp permission deny");
            return;
        }

        UpgradeManager upgradeUtil = UpgradeManager.getInstance(AppContextHolder.getAppContext());
        upgradeUtil.updateApp(updateType, packageName);
    }

    @Override
    public void updateHiAiApp() throws RemoteException {
        HiAILog.i(TAG, "updateHiAiApp");
        UpgradeManager upgradeManager = UpgradeManager.getInstance(AppContextHolder.getAppContext());
        upgradeManager.updateApp(2, "com.huawei.hiai");
    }

}
