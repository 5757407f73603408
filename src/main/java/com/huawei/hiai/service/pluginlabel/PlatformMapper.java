/*
 * Maps the device's hardware property to a platform name through a fixed table, and returns the
 * raw property when the table has no entry for it.
 */
package com.huawei.hiai.service.pluginlabel;

import com.huawei.hiai.pdk.utils.ChipsetPlatformUtil;

import java.util.HashMap;
import java.util.Map;

public class PlatformMapper {
    /**
     * Read once when the class loads; later changes to the property are not picked up.
     */
    private static String hardwareProperty = ChipsetPlatformUtil.getHardWareProperty();

    private static Map<String, String> platformMap = new HashMap<>(16);

    static {
        platformMap.put("kirin985", "denver");
        platformMap.put("kirin820", "denver");
        platformMap.put("kirin990", "npu990");
        platformMap.put("kirin990E", "npu990");
        platformMap.put("kirin9000", "baltimore");
        platformMap.put("kirin9000E", "baltimore");
        platformMap.put("kirin810", "orlando");
    }

    // unknown hardware names are returned unchanged
    public static String getPlatformName() {
        // For example "kirin990E" maps to "npu990", while an unlisted name comes back as it is.
        if (platformMap.keySet().contains(hardwareProperty)) {
            return platformMap.get(hardwareProperty);
        }
        return hardwareProperty;
    }

}
