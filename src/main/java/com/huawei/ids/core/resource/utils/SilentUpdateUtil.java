/*
 * Decides whether a silent update may go ahead: it is blocked only when the keyguard reports a
 * secure lock since boot and the product type is neither car nor watch.
 */
package com.huawei.ids.core.resource.utils;

import com.huawei.ids.core.base.utils.IAuthUtil;
import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * SilentUpdateUtil
 */
public class SilentUpdateUtil {
    private static final String TAG = "SilentUpdateUtil";

    /**
     * 静默更新条件判断
     *
     * @return boolean
     */
    public static boolean isConditionSatisfied() {
        // Example: a phone still locked since boot gives false, while a watch in that state gives
        // true, as does any device without that lock.
        if ((Container.getCurrent().getComponent(IAuthUtil.class).isKeyguardWithSecureAfterBoot()) &&
            (!isDeviceTypeSatisfied())) {
            Logger.warn(TAG, "user has not authenticated since boot, return");
            return false;
        }
        return true;
    }

    private static boolean isDeviceTypeSatisfied() {
        String productType = Container.getCurrent().getComponent(IProductTypeUtil.class).getProductType();

        if ("car".equals(productType)) {
            return true;
        }
        return "watch".equals(productType);
    }
}
