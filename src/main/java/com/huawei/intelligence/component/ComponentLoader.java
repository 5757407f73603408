/*
 * Fills a given target object with loaded content.
 */
package com.huawei.intelligence.component;

public interface ComponentLoader<T> {
    void loadTo(T t);
}
