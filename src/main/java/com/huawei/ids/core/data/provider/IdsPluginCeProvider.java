/*
 * Sets up a content provider over ids_database.db at schema version 15, using the provider's own
 * context rather than device-protected storage. initIdsProvider registers the settings, then
 * factories for the database and its proxy under PluginCe names, resolves the proxy and wraps it
 * in a CeProvider. The factory reads the settings component, so that registration must come first.
 * No file label or table-specific change notification is applied here.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.local.database.AndroidDataBase;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.DataBaseProxy;
import com.huawei.ids.core.local.database.IDatabaseSettings;
import com.huawei.intelligence.utils.log.Logger;

public class IdsPluginCeProvider extends AbsIdsProvider {
    private static final String TAG = "IdsPluginCeProvider";

    private static final int VERSION = 15;

    private static final String DATABASE_NAME = "ids_database.db";

    private static final String DATABASE_SETTINGS = "PluginCeDataBaseSettings";

    private static final String DATABASE_PROXY = "PluginCeDataBaseProxy";

    private static final String DATABASE = "PluginCeDataBase";

    /**
     * Resolves PluginCeDataBaseSettings only when invoked, so it depends on initIdsProvider having
     * registered that component.
     */
    private AndroidDataBase createDataBase() {
        return new AndroidDataBase(getContainer().getComponent(DATABASE_SETTINGS));
    }

    @Override
    protected void initIdsProvider() {
        Logger.info(TAG, "init plugin ce db");
        AndroidContext context = new AndroidContext(getContext());
        IDatabaseSettings databaseSettings =
                new DataBaseSettings(context,
                        "", DATABASE_NAME, VERSION, new CeDataBaseHelper(TAG));
        getContainer().registerComponent(DATABASE_SETTINGS, databaseSettings);
        getContainer().registerLazyComponent(DATABASE, this::createDataBase);
        getContainer().registerLazyComponent(DATABASE_PROXY, () -> DataBaseProxy.getProxy(DATABASE));
        DataBase database = getContainer().getComponent(DATABASE_PROXY);
        idsProvider = new CeProvider(database);
    }

    @Override
    public boolean onCreate() {
        // The version is logged before the base class runs its own creation.
        Logger.info(TAG, "onCreate version:%d", VERSION);
        super.onCreate();
        return true;
    }
}
