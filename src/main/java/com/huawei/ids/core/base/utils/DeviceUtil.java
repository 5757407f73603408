/*
 * Reads device and OS description strings from system properties. Most go through getSysProperty,
 * which reflectively calls the static get(key, default) of the class named by PROPERTY_CLASS and
 * falls back to the default when reflection fails; getProductName instead asks the
 * ISystemPropertiesUtil component from the Container. getOsVersion first reflects on the class
 * named by BUILD_EX_CLASS to choose which version property to read.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * DeviceUtil
 *
 */
public class DeviceUtil implements IDeviceUtil {
    private static final String TAG = "DeviceUtil";
    /**
     * Default passed to getProp for the product name property.
     */
    private static final String UNKNOWN = "unknown";
    private static final String BUILD_EX_CLASS = "com.huawei.system.BuildEx";
    private static final String PROPERTY_CLASS = "com.huawei.android.os.SystemPropertiesEx";
    private static final String GET_METHOD = "get";
    private static final String GET_OSBRAND_METHOD = "getOsBrand";

    private static final String OS_BRAND_HARMONY = "harmony";
    private static final String RO_BUILD_NAME_EMUI = "ro.product.name";
    private static final String RO_BUILD_VERSION_EMUI = "ro.build.version.emui";
    private static final String HARMONY_OS_BUILD_VERSION = "hw_sc.build.platform.version";
    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";
    private static final String PROPERTY_ROM_VERSION_TYPE = "ro.build.display.id";
    private static final String PROPERTY_HW_ROM_VERSION_TYPE = "ro.huawei.build.display.id";
    private static final String PREFIX_HARMONY_OS_VERSION = "HarmonyOS_";

    @Override
    public String getDeviceType() {
        return getSysProperty(PROPERTY_PRODUCT_TYPE, Constants.EMPTY_STRING);
    }

    @Override
    public String getOsVersion() {
        String osBrand = Constants.EMPTY_STRING;
        try {
            Class<?> cls = Class.forName(BUILD_EX_CLASS);
            // getOsBrand is static, so the receiver passed to invoke is not used; on failure
            // osBrand stays empty and the non-harmony branch is taken.
            Object object = cls.getMethod(GET_OSBRAND_METHOD).invoke(cls);
            osBrand = String.valueOf(object);
        } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException
                | IllegalAccessException e) {
            Logger.error(TAG, "getSysProperty exception:%s", e.getClass());
        }
        // Only a brand exactly equal to OS_BRAND_HARMONY reads HARMONY_OS_BUILD_VERSION with
        // PREFIX_HARMONY_OS_VERSION in front, so a platform version of 2.0 gives HarmonyOS_2.0;
        // any other brand reads RO_BUILD_VERSION_EMUI.
        if (OS_BRAND_HARMONY.equals(osBrand)) {
            return PREFIX_HARMONY_OS_VERSION + getSysProperty(HARMONY_OS_BUILD_VERSION,
                    Constants.EMPTY_STRING);
        } else {
            return getSysProperty(RO_BUILD_VERSION_EMUI, Constants.EMPTY_STRING);
        }
    }

    @Override
    public String getProductName() {
        return Container.getCurrent().getComponent(ISystemPropertiesUtil.class)
                .getProp(RO_BUILD_NAME_EMUI, UNKNOWN);
    }

    @Override
    public String getRomVersion() {
        // Prefers PROPERTY_HW_ROM_VERSION_TYPE and reads PROPERTY_ROM_VERSION_TYPE only when the
        // first comes back empty, as when the property class is missing and the empty default is
        // returned.
        String version = getSysProperty(PROPERTY_HW_ROM_VERSION_TYPE, Constants.EMPTY_STRING);
        if (version.isEmpty()) {
            version = getSysProperty(PROPERTY_ROM_VERSION_TYPE, Constants.EMPTY_STRING);
        } else {
            return version;
        }
        return version;
    }

    /**
     * get the system property
     *
     * @param key key of property
     * @param defaultValue default value of property
     * @return current setting value
     */
    public String getSysProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> cls = Class.forName(PROPERTY_CLASS);
            // A static method again, so invoke's first argument is not used as a receiver; the
            // returned value is converted with String.valueOf.
            Object object = cls.getMethod(GET_METHOD, String.class, String.class)
                    .invoke(cls, key, defaultValue);
            value = String.valueOf(object);
        } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException
                | IllegalAccessException e) {
            Logger.error(TAG, "getSysProperty exception:%s", e.getClass());
        }
        return value;
    }
}
