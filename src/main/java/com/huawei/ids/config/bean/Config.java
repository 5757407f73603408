package com.huawei.ids.config.bean;

/**
 * bean 接口类
 */
public interface Config {
    /**
     * 判断Config对象 是否有效。
     *
     * @return 判断Config对象 是否有效
     */
    default boolean isValid() {
        // Types that do not override this are always reported invalid.
        return false;
    }
}
