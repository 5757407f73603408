/*
 * Wraps one system service object for AndroidContext's name-based lookup.
 */
package com.huawei.ids.core.base;

public interface SystemServiceHolder {
    Object getSystemService();
}
