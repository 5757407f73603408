/*
 * Carries the values needed to open one database: its context, path, name, version, the helper
 * that creates and migrates it, and optional encryption keys. Everything except the keys is fixed
 * at construction. The keys are set separately through setEncryptKeys and are null until then.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.local.database.IDataBaseHelper;
import com.huawei.ids.core.local.database.IDatabaseSettings;

/**
 * 数据库设置类
 */
public class DataBaseSettings implements IDatabaseSettings {
    private final ContextHolder context;
    private final String databasePath;
    private final String databaseName;
    private final int databaseVersion;
    private final IDataBaseHelper databaseHelper;
    /**
     * Not final and not set by the constructor, so getEncryptKeys returns null until
     * setEncryptKeys is called.
     */
    private byte[] encryptKeys;

    /**
     * 数据库设置类构造方法
     *
     * @param context 设备上下文
     * @param databasePath 数据库存放的路径
     * @param databaseName 数据库名
     * @param databaseVersion 数据库版本
     * @param databaseHelper 数据库辅助类
     */
    public DataBaseSettings(ContextHolder context, String databasePath, String databaseName, int databaseVersion,
        IDataBaseHelper databaseHelper) {
        this.context = context;
        this.databasePath = databasePath;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public ContextHolder getContext() {
        return context;
    }

    @Override
    public IDataBaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getDatabasePath() {
        return databasePath;
    }

    @Override
    public int getDatabaseVersion() {
        return databaseVersion;
    }

    @Override
    public byte[] getEncryptKeys() {
        // Returns the stored array reference itself, so changes a caller makes to the returned
        // array also change the keys held here.
        return encryptKeys;
    }

    /**
     * Stores the caller's array reference as is, without copying it; later changes to that array
     * are seen through getEncryptKeys.
     */
    public void setEncryptKeys(byte[] encryptKeys) {
        this.encryptKeys = encryptKeys;
    }
}
