package com.huawei.hiai.utils;

import com.huawei.hiai.pdk.utils.ProductTypeUtil;

/**
 * 产品路径常量
 */
public class ProductPathConstants {
    /**
     * 根路径
     */
    public static final String productRootPath = ProductTypeUtil.isEmulator() ? "/system/emui/"
            : "/hw_product/region_comm/";
}
