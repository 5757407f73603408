package com.huawei.ids.core.sdk;

/**
 * 标记接口 表示所标记的类可以作为与IDS进行序列化传输的对象
 *
 */
public interface Packable {
}
