/*
 * Registers TableAgeManager as a lazily created component, built with its no-argument constructor.
 */
package com.huawei.ids.core.resource;

import com.huawei.ids.core.resource.age.TableAgeManager;
import com.huawei.intelligence.module.AbstractModule;

/**
 * 资源管理模块
 *
 **/
public class ResourceModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        registerLazyComponent(TableAgeManager.class, TableAgeManager::new);
    }
}
