/*
 * One call, registerAllComponents, is a module's whole contract.
 */
package com.huawei.intelligence.module;

/**
 * A module registers its components in the current Container.
 */
public interface IntelligenceModule {
    void registerAllComponents();
}
