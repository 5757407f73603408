/*
 * Connects SQLiteOpenHelper's lifecycle to the IDataBaseHelper interface. SQLiteOpenHelper calls
 * onCreate when the database file is new, and onUpgrade or onDowngrade when the stored version
 * differs from the requested one. Each callback wraps the raw SQLiteDatabase in a new
 * AndroidDataBase, so schema code only sees the DataBase interface.
 */
package com.huawei.ids.core.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AndroidDatabaseHelper extends SQLiteOpenHelper {
    private IDataBaseHelper dataBaseHelper;

    /**
     * constructor
     *
     * @param context        context
     * @param name           db name
     * @param version        db version
     * @param dataBaseHelper db helper
     */
    public AndroidDatabaseHelper(Context context,
            String name, int version, IDataBaseHelper dataBaseHelper) {
        // A null factory selects SQLite's default cursor factory; SQLiteOpenHelper rejects
        // versions below 1.
        super(context, name, null, version);
        this.dataBaseHelper = dataBaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        dataBaseHelper.onCreate(new AndroidDataBase(database));
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        dataBaseHelper.onDowngrade(new AndroidDataBase(database), oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        dataBaseHelper.onUpgrade(new AndroidDataBase(database), oldVersion, newVersion);
    }
}
