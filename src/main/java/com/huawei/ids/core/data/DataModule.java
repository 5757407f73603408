/*
 * Registers seven data-layer components with the module base class, each keyed by its own class
 * and paired with its no-argument constructor reference as the factory. Factories are passed
 * instead of built objects, so this method does not construct any component itself. When and how
 * often each factory runs is decided by registerLazyComponent in the base class.
 */
package com.huawei.ids.core.data;

import com.huawei.ids.core.data.datastructure.init.DataStructureStarter;
import com.huawei.ids.core.data.parser.TableDataManager;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.report.KvSyncReportUtil;
import com.huawei.ids.core.data.sync.KvSyncHelper;
import com.huawei.ids.core.data.sync.cloud.SyncCloudHelper;
import com.huawei.ids.core.data.sync.local.SyncLocalDataHelper;
import com.huawei.intelligence.module.AbstractModule;

/**
 * 数据模块
 *
 */
public class DataModule extends AbstractModule {
    /**
     * 懒加载注册所有的组件
     */
    @Override
    public void registerAllComponents() {
        registerLazyComponent(TableEntityManager.class, TableEntityManager::new);
        registerLazyComponent(TableDataManager.class, TableDataManager::new);
        registerLazyComponent(SyncLocalDataHelper.class, SyncLocalDataHelper::new);
        registerLazyComponent(SyncCloudHelper.class, SyncCloudHelper::new);
        registerLazyComponent(KvSyncHelper.class, KvSyncHelper::new);
        registerLazyComponent(KvSyncReportUtil.class, KvSyncReportUtil::new);
        registerLazyComponent(DataStructureStarter.class, DataStructureStarter::new);
    }
}
