/*
 * Module contract adding one startup hook, initialize, to IntelligenceModule.
 */
package com.huawei.intelligence.module;

public interface MainModule extends IntelligenceModule {

    /**
     * Module startup
     */
    void initialize();
}
