package com.huawei.ids.core.local.database.hwdatabase;

import android.content.Context;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.ids.core.local.database.IDataBaseHelper;

/**
 * Provides a create, upgrade, downgrade method of the database using encryption.
 * Used by {@link HwDataBase}.
 */
public class HwDataBaseHelper extends SQLiteOpenHelper {
    private IDataBaseHelper dataBaseHelper;

    /**
     * Constructor.
     *
     * @param context context
     * @param name database name
     * @param version database version
     * @param dataBaseHelper database helper, who call onCreate, onUpgrade, onDowngrade
     *               when database status is change
     */
    public HwDataBaseHelper(Context context, String name,
            int version, IDataBaseHelper dataBaseHelper) {
        // No key is set, so the database opens without setDatabaseEncrypted.
        super(context, name, null, version);
        this.dataBaseHelper = dataBaseHelper;
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param name database name
     * @param version database version
     * @param dataBaseHelper database helper, who call onCreate, onUpgrade, onDowngrade
     *               when database status is change
     * @param key database key to encrypt
     */
    public HwDataBaseHelper(Context context, String name, int version, IDataBaseHelper dataBaseHelper, byte[] key) {
        super(context, name, null, version);
        this.dataBaseHelper = dataBaseHelper;
        // The key must be in place before the first getWritableDatabase call, because the file is
        // only opened on that call.
        setDatabaseEncrypted(key);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each callback gets a HwDataBase wrapping the connection that is being opened. That
        // wrapper has no settings and must not be initialized.
        dataBaseHelper.onCreate(new HwDataBase(db));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dataBaseHelper.onDowngrade(new HwDataBase(db), oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dataBaseHelper.onUpgrade(new HwDataBase(db), oldVersion, newVersion);
    }
}
