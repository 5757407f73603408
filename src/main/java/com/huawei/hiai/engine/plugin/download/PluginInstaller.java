/*
 * Wraps PluginManager and PluginUpdateManager in a lazily built singleton whose constructor runs
 * initPlugin. Initialization goes on only when CapabilityChecker.isOucSupportDownload passes. It
 * then turns off automatic updates and starts a basic query for one region-dependent plugin group,
 * and that query's answer sets oucReady. The install, cancel and basic-query methods return a
 * failure value when no update manager exists. queryPluginDetailInfo reruns the basic query first
 * whenever oucReady is false. uninstallPlugin does not use this state and hands the package to the
 * platform PackageInstaller.
 */
package com.huawei.hiai.engine.plugin.download;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.huawei.hiai.core.aimodel.IQueryCallback;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.checkplugin.PluginCheckScheduler;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.IPluginQueryCallback;
import com.huawei.pluginmanager.IPluginQueryDetailCallback;
import com.huawei.pluginmanager.IPluginUpdateStateListener;
import com.huawei.pluginmanager.PluginManager;
import com.huawei.pluginmanager.PluginUpdateManager;

import java.util.Collections;
import java.util.List;

public class PluginInstaller {
    private static final String TAG = "n";
    public static PluginInstaller getInstance() {
        return PluginInstallerHolder.INSTANCE;
    }

    private static final class PluginInstallerHolder {
        private static final PluginInstaller INSTANCE = new PluginInstaller();
    }

    private PluginUpdateManager pluginUpdateManager;
    /**
     * True only when PluginManager.init succeeded, and the update manager is assigned right after.
     * initOucQueryBasic relies on this flag rather than on a null check.
     */
    private boolean pluginInitialized;
    /**
     * Written from the query callbacks: true only after a basic query returned a non-empty list,
     * and reset to false on every onStatus callback.
     */
    private boolean oucReady;

    private PluginInstaller() {
        initPlugin();
    }

    /**
     * Checks whether the application itself holds DELETE_PACKAGES, which uninstallPlugin requires
     * before calling PackageInstaller.
     */
    private boolean hasDeletePermission() {
        return AppContextHolder.getAppContext()
            .checkSelfPermission(Manifest.permission.DELETE_PACKAGES) == PackageManager.PERMISSION_GRANTED;
    }

    private void initPlugin() {
        if (!isOucSupported()) {
            HiAILog.d(TAG, "current version is not support download plugin");
            return;
        }
        Context context = AppContextHolder.getAppContext();
        // On failure the method returns early, so pluginUpdateManager stays null and oucReady
        // stays false.
        this.pluginInitialized = PluginManager.init(context);
        if (!this.pluginInitialized) {
            HiAILog.d(TAG, "Init failed, package name of HiAI can not be found");
            return;
        }
        this.pluginUpdateManager = PluginUpdateManager.getInstance(context);
        PluginUpdateManager pluginUpdateManager4Use = this.pluginUpdateManager;
        if (pluginUpdateManager4Use != null) {
            HiAILog.d(TAG, " set close silent update plugin");
            pluginUpdateManager4Use.registerAutoUpdate(false);
        }
        // The group queried here depends only on RegionUtil.isAvailable. No callback is passed, so
        // the result shows only through oucReady.
        if (RegionUtil.isAvailable()) {
            initOucQueryBasic(Collections.singletonList("apk_plugin_voice_oversea_group"), null);
        } else {
            initOucQueryBasic(Collections.singletonList("voicewakeupcn_group"), null);
        }
    }

    /**
     * Receives the code that initOucQueryBasic hands to its IQueryCallback. A code of 0 continues
     * to the detail query, and any other value, such as -11, is reported to the caller as
     * onResult(-11, null). A RemoteException from that report is logged and swallowed.
     */
    private void queryPluginDetailAfterInit(List<String> usePluginIds, IPluginQueryDetailCallback queryCallback, long status) {
        if (status == 0) {
            this.pluginUpdateManager.queryPluginDetailInfo(usePluginIds, queryCallback);
            return;
        }

        try {
            queryCallback.onResult(-11, null);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "queryPluginDetailInfo init exception");
        }
    }

    public boolean cancelPluginInstall(int progress) {
        PluginUpdateManager pluginUpdateManager4Use = this.pluginUpdateManager;
        if (pluginUpdateManager4Use == null) {
            HiAILog.e(TAG, "cancelInstall, mPluginClientImpl is null");
            return false;
        }
        return pluginUpdateManager4Use.cancelInstall(progress);
    }

    public void initOucQueryBasic(List<String> usePluginIds, IQueryCallback queryCallback) {
        if (!this.pluginInitialized) {
            HiAILog.e(TAG, "initQueryBasic ouc init fail");
            if (queryCallback != null) {
                queryCallback.queryResult(-11);
            }

            return;
        }

        // A null queryCallback is allowed, in which case the callbacks below change only oucReady.
        this.pluginUpdateManager.queryPluginBasicInfoByName(usePluginIds, new IPluginQueryCallback.Stub() {
            public void onResult(int productId, List<CloudPluginInfo> remoteVersion) {
                if (remoteVersion != null && remoteVersion.size() != 0) {
                    HiAILog.d(TAG, "ouc init ok!!");
                    PluginInstaller.this.oucReady = true;
                    IQueryCallback iQueryCallback = queryCallback;
                    if (iQueryCallback != null) {
                        iQueryCallback.queryResult(0);
                    }
                } else {
                    HiAILog.d(TAG, "ouc init fail!!");
                    PluginInstaller.this.oucReady = false;
                    IQueryCallback iQueryCallback = queryCallback;
                    if (iQueryCallback != null) {
                        iQueryCallback.queryResult(-11);
                    }
                }
            }

            public void onStatus(int id, int status, String errorMsg) {
                HiAILog.d(TAG, "queryPluginBasicInfoByName status " + status + " message " + errorMsg);
                PluginInstaller.this.oucReady = false;
                IQueryCallback iQueryCallback = queryCallback;
                // Only negative statuses are forwarded as -11. Non-negative statuses still clear
                // oucReady but report nothing to the caller.
                if (iQueryCallback != null && status < 0) {
                    iQueryCallback.queryResult(-11);
                }
            }
        });
    }

    public boolean isOucSupported() {
        return CapabilityChecker.isOucSupportDownload();
    }

    public int queryPluginBasicInfo(List<String> usePluginIds, IPluginQueryCallback iPluginQueryCallback) {
        PluginUpdateManager pluginUpdateManager4Use = this.pluginUpdateManager;
        if (pluginUpdateManager4Use == null) {
            HiAILog.e(TAG, "queryPluginBasicInfoByName, mPluginClientImpl is null");
            return -1;
        }
        return pluginUpdateManager4Use.queryPluginBasicInfoByName(usePluginIds, iPluginQueryCallback);
    }

    public void queryPluginDetailInfo(List<String> usePluginIds, IPluginQueryDetailCallback queryCallback) {
        if (queryCallback == null) {
            HiAILog.e(TAG, "queryCallback is null");
            return;
        }
        if (!this.oucReady) {
            // The lambda parameter carries the queryResult code, 0 or -11, despite its name. On 0
            // the detail query runs for the same plugin ids.
            initOucQueryBasic(usePluginIds, timeout -> queryPluginDetailAfterInit(usePluginIds, queryCallback, timeout));
        } else {
            // oucReady can only become true after a query sent through pluginUpdateManager, so the
            // manager has been assigned by this point.
            this.pluginUpdateManager.queryPluginDetailInfo(usePluginIds, queryCallback);
        }
    }

    public int startPluginInstall(List<String> pluginLists, int size, IPluginUpdateStateListener listener) {
        PluginUpdateManager pluginUpdateManager4Use = this.pluginUpdateManager;
        if (pluginUpdateManager4Use == null) {
            HiAILog.e(TAG, "startInstall, mPluginClientImpl is null");
            return -1;
        }
        return pluginUpdateManager4Use.startInstall(pluginLists, size, listener);
    }

    /**
     * 调用PMS 卸载插件apk
     */
    public PluginCheckScheduler.UninstallResult uninstallPlugin(String pluginPackageName) {
        if (!hasDeletePermission()) {
            HiAILog.e(TAG, "DELETE_PACKAGES PERMISSION_GRANTED false");
            // Code 0x04 marks a missing permission, and both failure paths after the call use
            // 0x02.
            return new PluginCheckScheduler.UninstallResult(false, "DELETE_PACKAGES no permissions", "0x04");
        }

        try {
            PackageManager packageManager = AppContextHolder.getAppContext().getPackageManager();
            Intent intent = new Intent("com.huawei.hiai.CHECK_PLUGIN_UNINSTALL_RESULT");
            PendingIntent intentSender = PendingIntent.getBroadcast(
                AppContextHolder.getAppContext().getApplicationContext(), 0, intent, 0);
            // uninstall only submits the request, and the outcome arrives later through the
            // broadcast PendingIntent. Success here means the request was accepted without
            // throwing.
            packageManager.getPackageInstaller().uninstall(pluginPackageName, intentSender.getIntentSender());
            HiAILog.i(TAG, "DELETE_PACKAGES PERMISSION_GRANTED success");
            return new PluginCheckScheduler.UninstallResult(true, "success", "0x00");
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "DELETE_PACKAGES PERMISSION_GRANTED failure: IllegalArgumentException");
            return new PluginCheckScheduler.UninstallResult(false, "IllegalArgumentException", "0x02");
        } catch (Exception e) {
            HiAILog.e(TAG, "DELETE_PACKAGES PERMISSION_GRANTED failure: Exception");
            return new PluginCheckScheduler.UninstallResult(false, "pms uninstall exception", "0x02");
        }
    }
}
