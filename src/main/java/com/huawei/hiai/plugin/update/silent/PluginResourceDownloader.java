/*
 * Gates plugin resource downloads through a lazily created singleton that extends
 * ResourceDownload. getOucDownloadFlag builds a bit-mask strategy, either from a caller flag or
 * from a stored preference plus the live network state. canDownloadNow, downloadPlugin and
 * isSilentUpdateAllowed are independent yes-or-no checks that return false at the first unmet
 * condition and log which one failed. downloadPlugin is the only check with side effects on
 * failure: it resets the shared download strategy in PluginManager2 and, for a valid request, also
 * broadcasts a failure code.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownload;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.NativeStorageUtil;
import com.huawei.hiai.utils.PreferencesUtil;

public class PluginResourceDownloader extends ResourceDownload {
    private static final String TAG = "e0";

    /**
     * Created on the first getInstance call; the synchronized accessor keeps concurrent first
     * calls from building two instances.
     */
    private static PluginResourceDownloader instance;

    private PluginResourceDownloader() {
    }

    /**
     * 单例对象
     *
     * @return PluginResourceDownloader
     */
    public static synchronized PluginResourceDownloader getInstance() {
        if (instance == null) {
            instance = new PluginResourceDownloader();
        }
        return instance;
    }

    /**
     * 根据传入的下载标志计算下载策略标志
     *
     * @param downloadTypeFlag 传入的下载标志，非0时直接在其基础上计算
     * @return 下载策略标志
     */
    public int getOucDownloadFlag(int downloadTypeFlag) {
        HiAILog.i(TAG, "getOucDownloadFlag, flag is " + downloadTypeFlag);
        // Any nonzero flag is returned with bit 1 added, and the preference and network are not
        // consulted, e.g. 8 gives 9 and 3 stays 3.
        if (downloadTypeFlag != 0) {
            return 1 | downloadTypeFlag;
        }
        Context context = AppContextHolder.getAppContext();
        // Bit 1 is always set. With a zero input, a false or missing isMobileDataNetwork
        // preference adds 4 and a mobile or hotspot connection adds 2, so both together give 7 and
        // neither gives 1.
        int curDownloadStrategy = 1;
        boolean isMobileLinkShow = PreferencesUtil.getPrefBoolean(context, "isMobileDataNetwork", false);
        if (!isMobileLinkShow) {
            HiAILog.i(TAG, "getOucDownloadFlag, downloading plugin under WiFi");
            curDownloadStrategy |= 4;
        }

        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context)) {
            HiAILog.i(TAG, "getOucDownloadFlag, downloading plugin under data flow");
            curDownloadStrategy |= 2;
        }
        return curDownloadStrategy;
    }

    /**
     * 系统开关，网络，磁盘空间满足判断
     *
     * @return boolean
     */
    public boolean canDownloadNow() {
        Context context = AppContextHolder.getAppContext();
        boolean isSwitchOpen = AiEngineSettings.getInstance(context).isAiEngineCenterOpen();
        if (!isSwitchOpen) {
            HiAILog.e(TAG, "AiEngineCenter is close,isSwitchOpen: " + isSwitchOpen);
            return false;
        }
        // A negative network type is treated as having no connection; zero and above pass.
        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType < 0) {
            HiAILog.e(TAG, "has no network networkType: " + networkType);
            return false;
        }

        if (NativeStorageUtil.isLowStorage()) {
            HiAILog.e(TAG, "car has low storage");
            return false;
        }
        return true;
    }

    /**
     * 系统版本和下载代理判断
     *
     * @param pluginResourceRequest 插件插件信息
     * @param callerPackageName     调用方包名
     * @return boolean
     */
    public boolean downloadPlugin(PluginResourceRequest pluginResourceRequest, String callerPackageName) {
        // A null request, an empty resource list or missing caller info only resets the strategy;
        // no failure is broadcast for it.
        if (pluginResourceRequest == null || pluginResourceRequest.getPluginResourceInfoList().isEmpty()
                || pluginResourceRequest.getCallerInfo() == null) {
            HiAILog.i(TAG, "pluginResourceRequest ie error");
            PluginManager2.getInstance().resetOucDownloadStrategy();
            return false;
        }
        HiAILog.i(TAG, "download plugin start");
        // Both support checks are inherited from ResourceDownload; if either fails, the request is
        // reported failed with code -2 before the strategy is reset.
        if (!isDeviceDownloadSupported() || !isAgentSupportDownload()) {
            HiAILog.i(TAG, "system or agent may be not support");
            PluginManager2.getInstance().broadcastRequestFail(pluginResourceRequest, -2);
            PluginManager2.getInstance().resetOucDownloadStrategy();
            return false;
        }
        // An empty or null caller package name is reported with code 200.
        if (TextUtils.isEmpty(callerPackageName)) {
            HiAILog.i(TAG, "caller uid name is empty");
            PluginManager2.getInstance().broadcastRequestFail(pluginResourceRequest, 200);
            PluginManager2.getInstance().resetOucDownloadStrategy();
            return false;
        }
        // True means only that every check passed; this method starts no transfer itself.
        return true;
    }

    /**
     * 静默升级开关、网络、电源状态、磁盘空间和权限判断
     *
     * @return boolean
     */
    public boolean isSilentUpdateAllowed() {
        // Unlike canDownloadNow, this uses isAiEngineReady rather than isAiEngineCenterOpen, and
        // it adds power and permission checks.
        Context context = AppContextHolder.getAppContext();
        boolean isSwitchOpen =
                AiEngineSettings.getInstance(context).isAiEngineReady();
        if (!isSwitchOpen) {
            HiAILog.e(TAG, "car silent update switch is closed or has no plugin register, return");
            return false;
        }
        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType < 0) {
            HiAILog.e(TAG, "has no network networkType: " + networkType);
            return false;
        }
        // subscribeCarPower runs only after the switch and network checks pass, and its boolean
        // result decides whether the update may continue.
        if (!VehicleSilentUpdateUtil.getInstance().subscribeCarPower()) {
            HiAILog.e(TAG, "IVI PowerState is fails");
            return false;
        }
        if (NativeStorageUtil.isLowStorage()) {
            HiAILog.e(TAG, "car has low storage");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // The process-limit permission is checked for the fixed engine package name, not for the
        // calling app.
        boolean hasSetProcLimitPermission = packageManager.checkPermission("android.permission.SET_PROCESS_LIMIT",
                "com.huawei.hiai") ==
                PackageManager.PERMISSION_GRANTED;
        if (!hasSetProcLimitPermission) {
            HiAILog.e(TAG, "SET_PROCESS_LIMIT is not has");
            return false;
        }

        return true;
    }
}
