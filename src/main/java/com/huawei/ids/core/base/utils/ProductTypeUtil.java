/*
 * Looks up the device's product type from the system property named by PROPERTY_PRODUCT_TYPE,
 * using the ISystemPropertiesUtil component from the current Container. isHomeVision calls
 * getProductType and compares the result with "tv", so each call re-reads and logs the property.
 */
package com.huawei.ids.core.base.utils;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Something about the equipment type of public classes.
 */
public class ProductTypeUtil implements IProductTypeUtil {

    private static final String TAG = "ProductTypeUtil";

    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";

    private static final String PRODUCT_TYPE_TV = "tv";

    @Override
    public String getProductType() {
        String productType = Container.getCurrent().getComponent(ISystemPropertiesUtil.class)
            .getProp(PROPERTY_PRODUCT_TYPE, "");
        Logger.info(TAG, "product type is:%s", productType);
        return productType;
    }

    @Override
    public boolean isHomeVision() {
        return PRODUCT_TYPE_TV.equals(getProductType());
    }
}
