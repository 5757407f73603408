/*
 * A component that builds itself once and names its dependencies.
 */
package com.huawei.intelligence.component;

public interface InitializableComponent {
    Object[] NO_DEPENDENCE_ON_INIT = new Object[0];

    void initIfRequired();

    Object[] keysOfDependentComponentsOnInit();
}
