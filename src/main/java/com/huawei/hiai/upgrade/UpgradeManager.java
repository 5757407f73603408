/*
 * Answers update checks through a callback by asking the package manager for the package, and logs
 * update requests without acting on them. A single instance is shared by all callers.
 */
package com.huawei.hiai.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.upgrade.UpgradeCallback;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Checks and starts app updates. The app market that offers new versions is not part of this
 * build, so no newer version is ever known: an installed app is reported up to date (0), an app
 * that is not installed as not found (-1), and updateApp has nothing to install.
 */
public class UpgradeManager {
    public static final int RESULT_UP_TO_DATE = 0;
    public static final int RESULT_NOT_INSTALLED = -1;

    private static final String TAG = "UpgradeManager";
    private static UpgradeManager instance;

    private final Context context;

    private UpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept for good; contexts given to later calls are ignored.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context);
        }
        return instance;
    }

    public void checkUpdate(UpgradeCallback callback, String packageName) {
        int result = RESULT_UP_TO_DATE;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            result = RESULT_NOT_INSTALLED;
        }
        HiAILog.i(TAG, "checkUpdate " + packageName + ": " + result);
        try {
            // The callback may be remote; if its process has died, the RemoteException is logged
            // and dropped.
            callback.onCheckResult(result);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "checkUpdate, the caller is gone");
        }
    }

    public void updateApp(int updateType, String packageName) {
        HiAILog.i(TAG, "updateApp " + packageName + ", type " + updateType + ": no newer version known");
    }
}
