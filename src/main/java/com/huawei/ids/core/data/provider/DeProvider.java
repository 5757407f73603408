package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.intelligence.component.Container;

/**
 * DeProvider <BR>
 */
public class DeProvider extends IdsProvider {
    /**
     * This single instance serves both readable and writable access.
     */
    private final DataBase dataBase;

    public DeProvider(DataBase dataBase) {
        this.dataBase = dataBase;
    }

    public DataBase getDataBase() {
        return this.dataBase;
    }

    /**
     * getReadableDatabase
     *
     * @return DataBase
     */
    @Override
    protected DataBase getReadableDatabase() {
        return this.dataBase;
    }

    /**
     * getWritableDatabase
     *
     * @return DataBase
     */
    @Override
    protected DataBase getWritableDatabase() {
        return this.dataBase;
    }

    /**
     * initAuthorityData
     */
    @Override
    protected void initAuthorityData() {
        // The permission checks of DE calls read the same authority tables as CE calls.
        Container.getCurrent().registerComponent(AuthorityManager.class, AuthorityManager.getInstance());
    }

    /**
     * getProtectLevel
     *
     * @return String
     */
    @Override
    protected String getProtectLevel() {
        // This provider reports the DE level and never reports its database as locked.
        return "DE";
    }

    /**
     * isDatabaseLocked
     *
     * @return boolean
     */
    @Override
    protected boolean isDatabaseLocked() {
        return false;
    }
}
