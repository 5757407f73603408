package com.huawei.ids.core.data.common;

import com.huawei.ids.core.local.common.Params;

import java.util.Map;

/**
 * 跨平台处理
 *
 */
public interface ICrossPlatform {
    /**
     * 判断是否需要跨平台处理
     *
     * @return 是否为跨平台
     * @param platform 平台名称
     */
    boolean isCrossPlatform(String platform);

    /**
     * 将参数包中的字符串参数转换为对应类型的对象
     *
     * @param bundle 需要处理的参数包
     * @param crossInfo key以及对应的类
     */
    void handleCrossPlatform(Params bundle, Map<String, Class> crossInfo);
}
