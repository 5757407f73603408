/*
 * Serves CE-level data requests through the IdsProvider base class, backed by a single DataBase
 * given at construction. Reads and writes use that same instance. The protect level is reported as
 * "CE", and the database is never reported as locked.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * CE级数据库provider接口数据交互实现类，每个CE级数据库的Provider对应一个CE级DataBase读写实体
 */
public class CeProvider extends IdsProvider {
    /**
     * Shared by getDataBase, getReadableDatabase and getWritableDatabase; there is no separate
     * read-only connection.
     */
    private final DataBase dataBase;

    private static final String TAG = "CeProvider";

    /**
     * CeProvider构造方法
     *
     * @param dataBase CE数据库读写实体
     */
    public CeProvider(DataBase dataBase) {
        this.dataBase = dataBase;
    }

    public DataBase getDataBase() {
        return dataBase;
    }

    @Override
    protected DataBase getReadableDatabase() {
        return dataBase;
    }

    @Override
    protected DataBase getWritableDatabase() {
        return dataBase;
    }

    @Override
    protected void initAuthorityData() {
        // Registers the AuthorityManager singleton in the current container before reading it
        // back, so the two lookups below find that instance. The preset and grant initialisation
        // flags are only logged and do not change behaviour.
        Container.getCurrent().registerComponent(AuthorityManager.class, AuthorityManager.getInstance());
        Boolean presetFinishInit = Container.getCurrent().getComponent(AuthorityManager.class).hasPresetFinishInit();
        Boolean grantFinishInit = Container.getCurrent().getComponent(AuthorityManager.class).hasGrantFinishInit();
        Logger.info(TAG, "authority init result, preset:%s, grant:%s", presetFinishInit, grantFinishInit);
    }

    @Override
    protected String getProtectLevel() {
        return "CE";
    }

    @Override
    protected boolean isDatabaseLocked() {
        // Always false, so callers are never told the CE database is locked.
        return false;
    }
}
