package com.huawei.ids.core.data.ability.outerimpl;

import java.lang.reflect.Type;

/**
 * json接口 json工具在算法模块外提供实现
 *
 */
public interface IJsonHandler {
    /**
     * json 序列化
     *
     * @param obj 待序列化对象
     * @return json串
     */
    String toJson(Object obj);

    /**
     * json反序列化
     *
     * @param json json串
     * @param clazz clz
     * @param <T> T
     * @return T
     */
    <T> T fromJson(String json, Class<T> clazz);

    /**
     * json反序列化
     *
     * @param json json串
     * @param clazz clz
     * @param typeArguments type 类型
     * @param <T> T
     * @return T
     */
    <T> T fromJson(String json, Type clazz, Type... typeArguments);
}
