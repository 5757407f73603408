/*
 * Reads Android system properties once, when the class is loaded, and caches the product type,
 * chip or platform name, lite-mode flag and product model in static fields. The getters and
 * predicates only compare against these cached values, so a property that changes at runtime is
 * not seen; only getHardware reads its property on every call. The platform name comes from the
 * chip-type property, falling back to the board platform when that is empty, and a few raw values
 * are rewritten to another name before caching.
 */
package com.huawei.hiai.pdk.utils;

import android.text.TextUtils;

/**
 * ProductTypeUtil
 *
 */
public class ProductTypeUtil {
    private static final String TAG = ProductTypeUtil.class.getSimpleName();

    /**
     * isLite compares the cached lite-mode property against this literal, so only the exact text
     * "true" turns lite mode on; the empty default means off.
     */
    private static final String DEVICE_MODEL_LITE = "true";

    /**
     * 默认终端类型
     */
    public static final String PRODUCT_TYPE_DEFAULT = "default";

    /**
     * tv终端类型
     */
    public static final String PRODUCT_TYPE_TV = "tv";

    /**
     * 平板终端类型
     */
    public static final String PRODUCT_TYPE_TABLET = "tablet";

    /**
     * 手表终端类型
     */
    public static final String PRODUCT_TYPE_WATCH = "watch";

    /**
     * 车机终端类型
     */
    public static final String PRODUCT_TYPE_CAR = "car";

    private static final String BALTIMORE = "baltimore";
    private static final String CHARLOTTE = "OneMoreThing";

    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";
    private static final String PROPERTY_DEVICE_MODEL = "ro.build.hw_emui_lite.enable";
    private static final String PROPERTY_PRODUCT_CHIPTYPE = "ro.product.chiptype";
    private static final String PROPERTY_PLATFORM_TYPE = "ro.board.platform";
    private static final String PROPERTY_REFLECT_HARDWARE = "ro.hardware";
    private static final String PROPERTY_PRODUCT_MODEL = "ro.product.model";
    private static final String PRODUCT_TYPE_EMULATOR = "hmos_emulator";
    private static final String DEVICE_MODEL_DEFAULT = "";
    private static final String PRODUCT_TYPE_AL_AL10 = "ALT-AL10";
    private static final String PRODUCT_TYPE_TGW_AL10 = "TGW-AL10";
    private static final String PRODUCT_TYPE_SMURFS_ROBOT = "SMF-20";

    /**
     * Set at its declaration rather than in the static block; it stays an empty string when the
     * characteristics property is missing, which getTerminalType reports as -1.
     */
    private static String sProductType = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_TYPE, "");
    private static String sPlatformType = "";
    private static String sDeviceModel;
    private static String sProductModel = "";

    private ProductTypeUtil() {}

    static {
        // Chip type takes precedence; the board platform is read only when the chip-type property
        // is absent or empty.
        sPlatformType = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_CHIPTYPE, "");
        if (sPlatformType.equals("")) {
            sPlatformType = SystemPropertiesUtil.getProp(PROPERTY_PLATFORM_TYPE, "");
        }
        // Maps this one platform value onto the baltimore name, so isEmulator and every caller of
        // getPlatformType see the mapped name, never the raw property value.
        if (CHARLOTTE.equals(sPlatformType)) {
            sPlatformType = BALTIMORE;
        }

        sDeviceModel = SystemPropertiesUtil.getProp(PROPERTY_DEVICE_MODEL, DEVICE_MODEL_DEFAULT);

        sProductModel = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_MODEL, "");
        // Rewrites one model string to another before caching, so getProductModel and
        // isConditionDevice both see the replacement.
        if (PRODUCT_TYPE_AL_AL10.equals(sProductModel)) {
            sProductModel = PRODUCT_TYPE_TGW_AL10;
        }
    }

    /**
     * 获取硬件名称
     *
     * @return hardware
     */
    public static String getHardware() {
        return SystemPropertiesUtil.getProp(PROPERTY_REFLECT_HARDWARE, "");
    }

    /**
     * 获取平台类型
     *
     * @return 平台类型
     */
    public static String getPlatformType() {
        return sPlatformType;
    }

    /**
     * 获取产品型号
     *
     * @return 产品型号
     */
    public static String getProductModel() {
        return sProductModel;
    }

    /**
     * 获取终端设备类型：
     * 平板（tablet）
     * tv(tv)
     *
     * @return 终端设备类型
     */
    public static String getProductType() {
        return sProductType;
    }

    /**
     * 获取终端类型
     *
     * @return 终端类型
     */
    public static int getTerminalType() {
        if (TextUtils.isEmpty(sProductType)) {
            HiAILog.w(TAG, "sProductType is empty");
            return -1;
        }

        // Any non-empty type other than tablet or tv yields 1; for example "tablet" gives 2, "tv"
        // gives 3, and "watch" or "default" gives 1, while an empty value has already returned -1
        // above.
        int terminalType = 1;
        switch (sProductType) {
            case PRODUCT_TYPE_TABLET:
                terminalType = 2;
                break;
            case PRODUCT_TYPE_TV:
                terminalType = 3;
                break;
            default:
                break;
        }
        return terminalType;
    }

    /**
     * 是否为仿真环境
     *
     * @return isEmulator true if emulator else false
     */
    public static boolean isEmulator() {
        return PRODUCT_TYPE_EMULATOR.equals(sPlatformType);
    }

    /**
     * 当前设备是否为条件过滤设备
     *
     * @return isConditions true if 车载、手表 或 条件过滤设备 else false
     */
    public static boolean isConditionDevice() {
        // The model check runs first, so that robot model counts as a condition device whatever
        // its product type; otherwise only the car and watch types do.
        if (PRODUCT_TYPE_SMURFS_ROBOT.equals(getProductModel())) {
            return true;
        }

        final String deviceType = ProductTypeUtil.getProductType();
        if (PRODUCT_TYPE_CAR.equals(deviceType)) {
            return true;
        } else if (PRODUCT_TYPE_WATCH.equals(deviceType)) {
            return true;
        }

        return false;
    }

    /**
     * 是否为hivision
     *
     * @return hivision true if hivision else false
     */
    public static boolean isHomeVision() {
        HiAILog.i(TAG, "product type is:" + sProductType);
        return PRODUCT_TYPE_TV.equals(sProductType);
    }

    /**
     * 是否为精简模式
     *
     * @return isLite true if littleMode else false
     */
    public static boolean isLite() {
        HiAILog.d(TAG, "device model is:" + sDeviceModel);
        return DEVICE_MODEL_LITE.equals(sDeviceModel);
    }
}
