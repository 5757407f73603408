package com.huawei.ids.core.data.datastructure.outerimpl;

import java.lang.reflect.Type;

/**
 *  数据结构使用的JSON转换类接口定义
 *
 */
public interface IJsonHandler {

    /**
     *  json转对象
     *
     * @param json     json字符串
     * @param classOfT 需要转换成的对象类型
     * @param <T>      目标对象类型
     * @return 目标对象
     */
    <T> T fromJson(String json, Class<T> classOfT);

    /**
     * 解析json字符串为指定类型
     *
     * @param json json字符串
     * @param rawType 原生类型
     * @param actualTypeArguments 实际类型参数
     * @param <T> 期望的类型
     * @return 转换后的对象
     */
    <T> T fromJson(String json, Type rawType, Type... actualTypeArguments);

    /**
     *  对象转json
     *
     * @param src 对象
     * @return json
     */
    String toJson(Object src);

}
