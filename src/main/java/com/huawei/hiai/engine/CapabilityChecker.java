/*
 * Answers feature-availability questions by comparing version numbers against fixed thresholds,
 * with no state kept between calls. getApiVersion asks DataServiceProxy for an API level only when
 * isOdmfVersionSupported passes and isEmuiVersionSupported fails. getOdmfVersionCode reads the
 * same package's version code directly. Both give -1 when AppContextHolder holds no context. The
 * remaining checks read the BuildEx SDK level, PluginManager.getVersion or RegionUtil.
 */
package com.huawei.hiai.engine;

import android.content.Context;

import com.huawei.android.os.BuildEx;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.nb.client.DataServiceProxy;
import com.huawei.pluginmanager.PluginManager;

/**
 * 判断设备系统是否支持接口
 */
public class CapabilityChecker {
    private static final String TAG = "a";
    /**
     * Returns -1 both when the context is missing and when the gating condition fails, so every
     * caller's threshold test (12, 13, 24 or 25) comes out false in those cases. For example, with
     * a BuildEx SDK level of 25 the proxy is never asked and isApi12Supported returns false.
     */
    private static int getApiVersion() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return -1;
        }
        // ODMF版本满足且EMUI SDK版本低于25时，使用ODMF的apiVersionCode
        if (isOdmfVersionSupported(context) && !isEmuiVersionSupported()) {
            DataServiceProxy proxy = new DataServiceProxy(context);
            int apiVersion = proxy.getApiVersionCode();
            HiAILog.d(TAG, "api version code: " + apiVersion);
            return apiVersion;
        }

        HiAILog.d(TAG, "model download and delete are not supported");
        return -1;
    }

    /**
     * Gives -1 without a context, which fails both the 80101300 and the 80101304 comparison below.
     */
    private static int getOdmfVersionCode() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return -1;
        }
        int odmfVersion = AppUtil.getVersionCode(context, "com.huawei.nb.service");
        HiAILog.d(TAG, "current ODMF version code: " + odmfVersion);
        return odmfVersion;
    }

    /**
     * 判断EMUI版本是否支持
     *
     * @return true代表EMUI版本支持,false代表EMUI版本不支持
     */
    public static boolean isEmuiVersionSupported() {
        HiAILog.d(TAG, "EmuiVersion_EMUI_SDK_INT:" + BuildEx.VERSION.EMUI_SDK_INT);
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * 判断是否支持秘钥分发功能
     *
     * @return true代表支持秘钥分发功能,false代表不支持秘钥分发功能
     */
    public static boolean isInitKeySupported() {
        int apiVersionCode = getApiVersion();
        HiAILog.d(TAG, "isInitKeySupported, apiVersion: " + apiVersionCode);

        return apiVersionCode >= 25;
    }

    /**
     * 判断api级别是否大于等于12
     *
     * @return true代表大于等于12,false代表小于12
     */
    public static boolean isApi12Supported() {
        return getApiVersion() >= 12;
    }

    /**
     * 判断odmf版本号是否支持
     *
     * @return true代表支持,false代表不支持
     */
    public static boolean isOdmfVersionSupported(Context context) {
        // Takes the context from the caller instead of AppContextHolder and does no null check of
        // its own.
        int odmfVersion = AppUtil.getVersionCode(context, "com.huawei.nb.service");
        HiAILog.d(TAG, "current ODMF version code: " + odmfVersion);
        return odmfVersion >= 90000000;
    }

    public static boolean isOucSupportDownload() {
        int oucVersion = PluginManager.getVersion();
        HiAILog.d(TAG, "isOucSupportDownload, current ouc version:" + oucVersion);
        return oucVersion >= 10;
    }

    public static boolean isSelectOucSupported() {
        HiAILog.d(TAG, "isSelectOuc called");
        // True if either condition holds, so the region check alone is enough even when the SDK
        // level is below 25.
        return RegionUtil.isAvailable() || isEmuiVersionSupported();
    }

    /**
     * 判断api级别是否大于等于13
     *
     * @return true代表大于等于13,false代表小于13
     */
    public static boolean isApi13Supported() {
        return getApiVersion() >= 13;
    }

    public static boolean isOdmfUpdateSupported() {
        return getOdmfVersionCode() >= 80101300;
    }

    /**
     * The patch threshold is four above the update threshold, so a version code of 80101302 passes
     * isOdmfUpdateSupported but not this check.
     */
    public static boolean isOdmfPatchSupported() {
        return getOdmfVersionCode() >= 80101304;
    }

    public static boolean isUnencryptedRequestSupported() {
        int apiVersion = getApiVersion();
        HiAILog.d(TAG, "isSupportUnencryptedRequest, apiVersion: " + apiVersion);
        return apiVersion >= 24;
    }
}
