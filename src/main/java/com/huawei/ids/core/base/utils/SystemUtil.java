/*
 * Supplies a device id and a region code. The id comes from a no-argument method on a build class
 * loaded by name through reflection. The region comes from the default Locale, falling back to a
 * system property read through the ISystemPropertiesUtil component registered in the current
 * Container.
 */
package com.huawei.ids.core.base.utils;

import android.text.TextUtils;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 系统工具类
 */
public class SystemUtil implements ISystemUtil {
    private static final String TAG = "SystemUtil";

    private static final String BUILDEX = "com.huawei.android.os.BuildEx";

    private static final String GET_UDID_METHOD = "getHarmonyUDID";

    private static final String LOCATION_PROP = "ro.product.locale.region";

    private static final String DEFAULT_LOCATION = "unknown";

    @Override
    public String getDeviceId() {
        // This literal is returned when the class or method is missing, access is denied, the call
        // throws, or the result is not a String. Failures log only the exception class.
        String deviceUdid = "defaultUdid";
        try {
            Class<?> cls = Class.forName(BUILDEX);
            Method getUdid = cls.getDeclaredMethod(GET_UDID_METHOD);
            Object udidObj = getUdid.invoke(cls);
            if (udidObj instanceof String) {
                deviceUdid = (String) udidObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            Logger.info(TAG,"get device id failed:%s", e.getClass());
        }
        return deviceUdid;
    }

    @Override
    public String getSystemLocation() {
        // Uses the country of the JVM default Locale, for example "US" for en_US. Only an empty
        // country triggers the ro.product.locale.region lookup, which itself yields "unknown" when
        // the property is unset or unreadable.
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            Logger.warn(TAG, "get country from locale empty");
            country = Container.getCurrent().getComponent(ISystemPropertiesUtil.class).getProp(LOCATION_PROP, DEFAULT_LOCATION);
        }

        return country;
    }
}
