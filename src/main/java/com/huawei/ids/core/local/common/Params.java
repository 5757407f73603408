package com.huawei.ids.core.local.common;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.Packable;

import java.util.ArrayList;

/**
 * 跨进程接口的参数
 * 1.向跨进程接口传递的参数
 *
 */
public interface Params {

    /**
     * 新建一个参数
     *
     * @return params
     */
    Params createNew();

    /**
     * 根据key值获取string value
     *
     * @param key key
     * @return value
     */
    String getString(String key);

    /**
     * 检测是否包含key值
     *
     * @param key key
     * @return yes or no
     */
    boolean containsKey(String key);

    /**
     * 依据key值获取PackableArrayList
     *
     * @param key key
     * @return PackableArrayList
     * @throws IdsException ids exception
     */
    <T extends Packable> ArrayList<T> getPackableArrayList(String key) throws IdsException;

    /**
     * 添加普通类型数值
     *
     * @param key   key
     * @param value value
     */
    void put(String key, Object value);

    /**
     * 设置类加载器
     *
     * @param loader loader
     */
    void setClassLoader(ClassLoader loader);

    /**
     * 根据key值获取packable 对象
     *
     * @param key key
     * @return Packable value
     * @throws IdsException ids exception
     */
    <T extends Packable> T getPackable(String key) throws IdsException;

    /**
     * 根据key值获取跨进程对象
     *
     * @param key key
     * @return value
     * @throws IdsException ids exception
     */
    <T extends IRemoteObj> T getRemoteObj(String key) throws IdsException;
}
