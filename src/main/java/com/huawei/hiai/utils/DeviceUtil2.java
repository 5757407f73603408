/*
 * Reads device and system facts, mostly from system properties through getSystemProperty.
 * getSystemProperty calls a platform properties class by reflection and falls back to the caller's
 * default on any reflective failure. On top of those reads, isAssistantAvailable chains several
 * checks: device class, manufacturer, an EMUI or SDK version gate, a privacy or package-enabled
 * setting, and a launcher intent. All of them must pass for it to return true.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.system.BuildEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 设备信息辅助工具类
 */
public final class DeviceUtil2 {
    private static final String TAG = "DeviceUtil";

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getProductModel() {
        // The model ALT-AL10 is reported as TGW-AL10. Every other value, including the empty
        // default, passes through unchanged.
        String productModel = getSystemProperty("ro.product.model", "");
        if ("ALT-AL10".equals(productModel)) {
            productModel = "TGW-AL10";
        }
        return productModel;
    }

    /**
     * 获取设备特性
     *
     * @return 设备特性
     */
    public static String getBuildCharacteristics() {
        return getSystemProperty("ro.build.characteristics", "");
    }

    /**
     * 获取EMUI版本号
     *
     * @return EMUI版本号
     */
    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui", "");
    }

    /**
     * 获取设备特性
     *
     * @return 设备特性
     */
    public static String getDeviceCharacteristics() {
        String defaultValue = "";
        return getSystemProperty("ro.build.characteristics", defaultValue);
    }

    /**
     * 获取设备平台大版本号
     *
     * @return 平台大版本号
     */
    public static String getPlatformMajorVersion() {
        String defaultValue = "1";
        // Defaults to "1" when the property cannot be read.
        String platformVersion = getSystemProperty("hw_sc.build.platform.version", defaultValue);
        if (platformVersion == null) {
            return defaultValue;
        }

        // 解析小版本号，如1.1 解析出大版本号1
        String[] strArray = platformVersion.split("\\.");
        // Only the part before the first dot is kept: "1.1" gives "1", and "2" gives "2".
        if (strArray.length > 0) {
            return strArray[0];
        } else {
            return platformVersion;
        }
    }

    /**
     * 获取OS设备类型
     *
     * @return OS设备类型
     */
    public static String getOsDeviceType() {
        return getSystemProperty("hw_sc.build.os.devicetype", "");
    }

    /**
     * 获取与鸿蒙相关系统信息汇聚，如
     * 鸿蒙设备 HarmonyOS_平台版本号
     * 非鸿蒙设备 EMUI版本号
     *
     * @return 与鸿蒙相关系统信息
     */
    public static String getOsVersionString() {
        String osBrand = "";
        // If BuildEx lacks getOsBrand, the NoSuchMethodError is caught and osBrand stays empty,
        // which selects the EMUI branch.
        try {
            osBrand = BuildEx.getOsBrand();
            HiAILog.i(TAG, "OsBrand: " + osBrand);
        } catch (NoSuchMethodError ex) {
            HiAILog.i(TAG, "NoSuchMethodError");
        }

        // Harmony devices give "HarmonyOS_" plus the platform version, for example
        // "HarmonyOS_2.0". Every other brand gives the raw EMUI property.
        if ("harmony".equals(osBrand)) {
            return "HarmonyOS_" + getSystemProperty("hw_sc.build.platform.version", "");
        } else {
            return getSystemProperty("ro.build.version.emui", "");
        }
    }

    /**
     * 获取设备平台版本号
     *
     * @return 平台版本号
     */
    public static String getPlatformVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    /**
     * 获取产品名称
     *
     * @see Build#PRODUCT
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取系统内部版本号
     *
     * @return 系统内部版本号
     */
    public static String getDisplayId() {
        String displayId = getSystemProperty("ro.huawei.build.display.id", "");
        // Falls back to the generic display id when the vendor-specific property is empty.
        if (displayId.isEmpty()) {
            displayId = getSystemProperty("ro.build.display.id", "");
        }

        if (displayId.contains("ALT-AL10")) {
            // Every occurrence of ALT-AL10 in the id is rewritten to TGW-AL10, in line with
            // getProductModel.
            displayId = displayId.replaceAll("ALT-AL10", "TGW-AL10");
        }

        return displayId;
    }

    /**
     * 获取系统属性
     *
     * @param key          属性键
     * @param defaultValue 默认值
     * @return 字符串类型的系统属性
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // The reflective lookup is repeated on each call; the class and method are not cached.
            Class<?> classType = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method getResult = classType.getMethod("get", String.class, String.class);
            // The static method is invoked with the caller's default as its fallback value, so it
            // is returned when the property is unset or the reflective call fails.
            defaultValue = String.valueOf(getResult.invoke(classType, key, defaultValue));
        } catch (NoSuchMethodException ex) {
            HiAILog.e(TAG, "getSysProperty NoSuchMethodException");
        } catch (ClassNotFoundException exception) {
            HiAILog.e(TAG, "getSysProperty ClassNotFoundException");
        } catch (InvocationTargetException exception) {
            HiAILog.e(TAG, "getSysProperty InvocationTargetException");
        } catch (IllegalAccessException exception) {
            HiAILog.e(TAG, "getSysProperty IllegalAccessException");
        }
        // Holds either the reflective result or, after any of the caught exceptions, the caller's
        // original default.
        return defaultValue;
    }

    /**
     * 判断是否支持助手：EMUI大版本号不低于13或API级别不低于31
     *
     * @return 是否支持助手
     */
    public static boolean isAssistantSupported() {
        // The SDK level serves as the fallback gate whenever the EMUI version cannot be parsed.
        int sdk = Build.VERSION.SDK_INT;
        String emuiVersion = getEmuiVersion();
        if (TextUtils.isEmpty(emuiVersion)) {
            HiAILog.e(TAG, "emuiVersion is null");
            // An empty EMUI property means a non-EMUI device, which is reported as unsupported no
            // matter what the SDK level is.
            return false;
        }
        // For example, "EmotionUI_13.0.0" splits into {"13", "0", "0"}, and only the first element
        // is used.
        String[] emuiVersions = splitEmuiVersion(emuiVersion);

        // 设备emui版本号不是形如：EmotionUI 3.0 或 EmotionUI_3.0 时，版本号解析失败，按照API级别是否大于等于31处理
        if (emuiVersions.length == 0) {
            HiAILog.e(TAG, "emuiVersions get error");
            return sdk >= 31;
        }

        String version = emuiVersions[0];
        try {
            int versionNumber = Integer.parseInt(version);
            // The result is true if either gate holds. For example, EMUI 12 on SDK 31 gives true,
            // and EMUI 12 on SDK 30 gives false.
            boolean condition = versionNumber >= 13 || sdk >= 31;
            return condition;
        } catch (NumberFormatException exception) {
            HiAILog.e(TAG, "isSupportAssistant NumberFormatException");
        }
        // Reached only when the first element is not an integer.
        return sdk >= 31;
    }

    /**
     * 判断助手是否可用
     *
     * @param context 环境对象
     * @return 布尔值
     */
    public static boolean isAssistantAvailable(Context context) {
        // The && chain short-circuits left to right. hasAssistantLauncher, which dereferences
        // context, runs only after isAssistantPrivacyEnabled has returned true for a non-null
        // context.
        return isDefaultOrTabletDevice() && !isHonorDevice() && isAssistantSupported() && isAssistantPrivacyEnabled(
                context) && hasAssistantLauncher(context);
    }

    /**
     * 是否为荣耀设备
     *
     * @return 布尔值
     */
    public static boolean isHonorDevice() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 手机或平板
     *
     * @return 布尔值
     */
    public static boolean isDefaultOrTabletDevice() {
        boolean isSmf20 = "SMF-20".equals(getProductModel());
        // && binds tighter than ||, so this reads as "default" OR ("tablet" AND not SMF-20). An
        // SMF-20 model with "default" characteristics still passes.
        return "default".equals(getBuildCharacteristics()) || "tablet".equals(getBuildCharacteristics()) && !isSmf20;
    }

    /**
     * 助手应用已启用或已设置助手隐私项
     *
     * @param context 环境对象
     * @return 布尔值
     */
    public static boolean isAssistantPrivacyEnabled(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return false;
        }
        String assistantPrivacyValue = Settings.Secure.getString(context.getContentResolver(), "fusion_assistant_privacy_on");
        // Either condition is enough: the assistant package is enabled, or the secure setting
        // exists with any value.
        return NativeStorageUtil.isPackageEnabled(context, "com.huawei.vassistant") || assistantPrivacyValue != null;
    }

    /**
     * 助手是否提供外部启动入口
     *
     * @param context 环境对象
     * @return 布尔值
     */
    public static boolean hasAssistantLauncher(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.vassistant");
        intent.setAction("com.huawei.vassistant.LAUNCHER_PERMISSION_OUTSIDE");
        // A flags value of 0 asks the package manager for an activity in that package that handles
        // the action. A null result means there is no launcher entry.
        ResolveInfo resolve = context.getPackageManager().resolveActivity(intent, 0);
        return resolve != null;
    }

    /**
     * 返回拆分开的EMUI的版本号
     *
     * @param emuiVersion EMUI的版本号（如：EmotionUI 3.0）
     * @return 拆分后的EMUI版本号数组（如：EmotionUI 3.0 解析为 {3, 0}）
     */
    public static String[] splitEmuiVersion(String emuiVersion) {
        String[] emuiVersions = new String[0];
        try {
            // Matches "EmotionUI" followed by a space or underscore and a version that starts with
            // a digit. "EmotionUI 3.0" captures "3.0", while "EMUI3.0" does not match.
            Pattern pattern = Pattern.compile("EmotionUI[ _]([0-9][0-9.]*)");
            Matcher matcher = pattern.matcher(emuiVersion);

            if (matcher.find() && matcher.groupCount() >= 1) {
                String version = matcher.group(1);
                if (TextUtils.isEmpty(version)) {
                    HiAILog.e(TAG, "version is null");
                    return emuiVersions;
                }
                String[] strings = version.split("\\.");
                // A version such as "13." splits to {"13"}, because String.split drops trailing
                // empty strings.
                if (strings != null && strings.length > 0) {
                    emuiVersions = strings;
                }
            } else {
                HiAILog.e(TAG, "matcher not find");
            }

        } catch (PatternSyntaxException ex) {
            HiAILog.e(TAG, "splitEmuiVersion PatternSyntaxException");
        }

        // An empty array signals a failed parse; callers check its length.
        return emuiVersions;
    }
}
