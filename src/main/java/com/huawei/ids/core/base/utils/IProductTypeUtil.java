package com.huawei.ids.core.base.utils;

/**
 * Something about the equipment type of public classes.
 *
 */
public interface IProductTypeUtil {
    /**
     * Equipment types include: car, tablet computer, watch, TV terminal, default, etc.
     */
    String PRODUCT_TYPE_CAR = "car";

    String PRODUCT_TYPE_TABLET = "tablet";

    String PRODUCT_TYPE_WATCH = "watch";

    /**
     * ProductTypeUtil.isHomeVision compares against its own private copy of this value, so both
     * must stay equal.
     */
    String PRODUCT_TYPE_TV = "tv";

    /**
     * ProductTypeUtil.getProductType returns an empty string when the property is unset, not this
     * value.
     */
    String PRODUCT_TYPE_DEFAULT = "default";

    /**
     * Get the type of equipment
     *
     * @return type of equipment
     */
    String getProductType();

    /**
     * Determine if it is a smart screen
     *
     * @return true if it is a smart screen
     */
    boolean isHomeVision();
}
