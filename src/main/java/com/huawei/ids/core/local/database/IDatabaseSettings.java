package com.huawei.ids.core.local.database;

import com.huawei.ids.core.base.ContextHolder;

/**
 * Inputs for AndroidDataBase. Its doInit reads only the context, name, version and helper.
 */
public interface IDatabaseSettings {
    /**
     * Obtain the Database name
     *
     * @return Database name
     */
    String getDatabaseName();

    /**
     * Obtain the Database path
     *
     * @return String
     */
    String getDatabasePath();

    /**
     * Database version
     *
     * @return version number
     */
    int getDatabaseVersion();

    /**
     * Database encryption key
     *
     * @return byte[]
     */
    default byte[] getEncryptKeys() {
        // Implementations that use no encryption key can keep this default.
        return new byte[0];
    }

    /**
     * Get ContextHolder
     *
     * @return ContextHolder
     */
    ContextHolder getContext();

    /**
     * Get DatabaseHelper
     *
     * @return IDataBaseHelper
     */
    IDataBaseHelper getDatabaseHelper();
}
