/*
 * Registers Android implementations for three local component interfaces. ColumnValues, IUri and
 * IFileLabelUtil are each bound to a constructor reference, so instances come from
 * registerLazyComponent rather than being built here.
 */
package com.huawei.ids.core.local;

import com.huawei.ids.core.local.common.FileLabelUtil;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.provider.AndroidUri;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.intelligence.module.AbstractModule;

/**
 * 本地组件注册模块
 */
public class LocalModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        registerLazyComponent(ColumnValues.class, AndroidColumnValues::new);
        registerLazyComponent(IUri.class, AndroidUri::new);
        registerLazyComponent(IFileLabelUtil.class, FileLabelUtil::new);
    }
}
