/*
 * Implements the DataBase interface over an hwsqlite SQLiteDatabase. doInit builds an
 * HwDataBaseHelper from the settings (name, version, callback helper and encryption keys) and
 * keeps the writable database it opens, and the data methods then forward to that handle. The
 * package-private constructor instead wraps a handle that is already open, which is how
 * HwDataBaseHelper passes the database to the IDataBaseHelper create, upgrade and downgrade
 * callbacks. ColumnValues reach the engine only as AndroidColumnValues unwrapped by contentOf, and
 * the multi-step writes share the runWithTransaction wrapper.
 */
package com.huawei.ids.core.local.database.hwdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.AndroidRowValues;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.IDataBaseHelper;
import com.huawei.ids.core.local.database.IDatabaseSettings;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Database built on the hwsqlite engine, optionally encrypted.
 */
public class HwDataBase extends AbstractInitializableComponent implements DataBase {
    private static final String TAG = "HwDataBase";

    /**
     * Value that insertOrUpdateRow compares the insert result against; a -1 there triggers the
     * update fallback.
     */
    private static final long SQL_INVALID_RESULT = -1L;

    /**
     * After the public constructor this stays null until doInit runs, and the data methods
     * dereference it, so calls made before initialization fail.
     */
    private SQLiteDatabase hwDatabase;

    private IDatabaseSettings databaseSettings;

    /**
     * Constructor.
     *
     * @param databaseSettings database settings.
     */
    public HwDataBase(IDatabaseSettings databaseSettings) {
        this.databaseSettings = databaseSettings;
    }

    HwDataBase(SQLiteDatabase hwSQLiteDatabase) {
        this.hwDatabase = hwSQLiteDatabase;
    }

    @Override
    public long bulkInsert(@NonNull String tableName, @NonNull ColumnValues[] values) {
        // Every value is converted before the transaction begins, so a non-Android ColumnValues
        // fails the assertion before any row is written.
        ContentValues[] contentValuesArray =
                Stream.of(values).map(this::contentOf).toArray(ContentValues[]::new);

        // The AtomicLong is a mutable holder the lambda can write to. It is overwritten for each
        // row, so the method returns the last row's insert result, and an empty array returns 0.
        final AtomicLong rowId = new AtomicLong();
        runWithTransaction(() -> insertRows(contentValuesArray, rowId, tableName));
        return rowId.get();
    }

    @Override
    public long delete(@NonNull String tableName, String whereClause, String[] whereArgs) {
        return hwDatabase.delete(tableName, whereClause, whereArgs);
    }

    @Override
    public void deleteAll(@NonNull String tableName) {
        String sql = "DELETE FROM " + tableName;
        hwDatabase.execSQL(sql);
    }

    @Override
    protected void doInit() {
        Context context = AndroidContext.getContext(databaseSettings.getContext());
        IDataBaseHelper dataBaseHelper = databaseSettings.getDatabaseHelper();
        HwDataBaseHelper hwDataBaseHelper = new HwDataBaseHelper(context,
                databaseSettings.getDatabaseName(),
                databaseSettings.getDatabaseVersion(),
                dataBaseHelper,
                databaseSettings.getEncryptKeys());

        hwDatabase = hwDataBaseHelper.getWritableDatabase();
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // An empty array declares no components that must be initialized before this one.
        return new Object[0];
    }

    @Override
    public void execSql(@NonNull String sql) {
        try {
            hwDatabase.execSQL(sql);
        } catch (SQLException e) {
            // The SQLException is swallowed after logging the SQL text, so callers get no sign
            // that the statement failed.
            Logger.warn(TAG, "execSql exception:%s", sql);
        }
    }

    @Override
    public void execSql(@NonNull String sql, Object[] bindArgs) {
        try {
            hwDatabase.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            Logger.warn(TAG, "execSql with args exception:%s", sql);
        }
    }

    @Override
    public String getPath() {
        return hwDatabase.getPath();
    }

    @Override
    public long insert(@NonNull String tableName, @NonNull ColumnValues values) {
        ContentValues contentValues = contentOf(values);
        long rowId = hwDatabase.insert(tableName, null, contentValues);
        Logger.debug(TAG, "insert rowId is:%s", rowId);
        return rowId;
    }

    @Override
    public void insertOrUpdate(@NonNull String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) {
        runWithTransaction(() -> insertOrUpdateRow(tableName, values, whereClause, whereArgs));
    }

    @Override
    public RowValues query(String sql, String[] selectionArgs) {
        // The rawQuery cursor is handed unread to AndroidRowValues, which becomes the caller's way
        // to read the rows.
        return new AndroidRowValues(hwDatabase.rawQuery(sql, selectionArgs));
    }

    @Override
    public long update(@NonNull String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) {
        int changedNumber = hwDatabase.update(tableName, contentOf(values),
                whereClause, whereArgs);
        Logger.debug(TAG, "table(%s) update successful, update column count: %d",
                tableName, changedNumber);
        return changedNumber;
    }

    private void insertOrUpdateRow(String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) {
        int CONFLICT_REPLACE = 4;
        // The insert is tried first under the conflict mode above. Only a -1 result falls back to
        // updating the rows matching whereClause, and both steps run inside the caller's
        // transaction.
        long rowId = hwDatabase.insertWithOnConflict(tableName, null,
                contentOf(values), CONFLICT_REPLACE);
        if (rowId == SQL_INVALID_RESULT) {
            update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * The transaction is marked successful only if the runnable returns normally. endTransaction
     * runs in finally, so the transaction is closed even when the runnable throws.
     */
    private void runWithTransaction(Runnable runnable) {
        hwDatabase.beginTransaction();
        try {
            runnable.run();
            hwDatabase.setTransactionSuccessful();
        } finally {
            hwDatabase.endTransaction();
        }
    }

    private void insertRows(ContentValues[] valuesArray, AtomicLong rowId, String tableName) {
        Stream.of(valuesArray).forEach(values -> insertRow(rowId, tableName, values));
    }

    private void insertRow(AtomicLong rowId, String tableName, ContentValues values) {
        rowId.set(hwDatabase.insert(tableName, null, values));
    }

    private ContentValues contentOf(ColumnValues values) {
        // Only AndroidColumnValues carry ContentValues, so any other implementation fails this
        // assertion.
        Assert.isTrue(values instanceof AndroidColumnValues, "The column values must be Android");

        return ((AndroidColumnValues) values).getValues();
    }
}
