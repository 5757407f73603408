/*
 * Abstract base that each parsed table record must extend to be kept.
 */
package com.huawei.ids.data;

/**
 * 数据库表对象，所有xml生成的表对象都要继承这个类
 */
public abstract class ATableObject {
    public ATableObject() {
    }
}
