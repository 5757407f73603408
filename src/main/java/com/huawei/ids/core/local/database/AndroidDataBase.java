/*
 * Implements DataBase on top of an Android SQLiteDatabase and runs as an initializable component.
 * doInit opens the database through AndroidDatabaseHelper, which calls the settings'
 * IDataBaseHelper for create, upgrade and downgrade. Until that has run, database is null, so
 * every other method depends on init having happened first. Writes accept only
 * AndroidColumnValues: contentOf unwraps them to ContentValues. bulkInsert and insertOrUpdate wrap
 * their work in runWithTransaction, so a failure part way through leaves no partial writes.
 */
package com.huawei.ids.core.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import lombok.NonNull;

public class AndroidDataBase extends AbstractInitializableComponent implements DataBase {
    private static final String TAG = "AndroidDataBase";
    /**
     * SQLiteDatabase insert methods return -1 when no row is written, including when
     * CONFLICT_IGNORE skips the insert.
     */
    private static final long SQL_INVALID_RESULT = -1;
    private IDatabaseSettings databaseSettings;
    private SQLiteDatabase database;

    /**
     * AndroidDataBase 构造方法
     *
     * @param databaseSettings databaseSettings
     */
    public AndroidDataBase(IDatabaseSettings databaseSettings) {
        this.databaseSettings = databaseSettings;
    }

    /**
     * Used by AndroidDatabaseHelper callbacks, where SQLite already holds an open database; doInit
     * and the settings are not involved on this path.
     */
    AndroidDataBase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares that no other component has to be initialised before this one.
        return new Object[0];
    }

    /**
     * The id goes into a shared holder because the caller's lambda cannot assign a local variable;
     * each call overwrites the previous id.
     */
    private void insertRow(AtomicLong rowId, String tableName, ContentValues values) {
        long rowid = database.insert(tableName, null, values);
        rowId.set(rowid);
    }

    private ContentValues contentOf(ColumnValues values) {
        // Any other ColumnValues implementation fails this check, because only this wrapper can
        // supply a ContentValues.
        Assert.isTrue(values instanceof AndroidColumnValues,
                "The column values must be Android");
        return ((AndroidColumnValues) values).getValues();
    }

    private void insertAll(ContentValues[] valuesArray, AtomicLong rowId, String tableName) {
        Stream.of(valuesArray).forEach(values -> insertRow(rowId, tableName, values));
    }

    private void insertOrUpdateRow(String tableName, ColumnValues values, String whereClause,
            String[] whereArgs) {
        // an ignored insert returns -1, in which case the existing row is updated instead
        long rowId = database.insertWithOnConflict(tableName, null,
                contentOf(values),
                SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == SQL_INVALID_RESULT) {
            update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * If the runnable throws, setTransactionSuccessful is skipped, so endTransaction in the
     * finally block rolls back every write made inside it.
     */
    private void runWithTransaction(Runnable runnable) throws IdsException {
        database.beginTransaction();
        try {
            runnable.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void execSql(@NonNull String sql) throws IdsException {
        // An SQLException is logged with the SQL text and not rethrown, so the caller sees a
        // normal return.
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            Logger.warn(TAG, "execSql exception:%s", sql);
        }
    }

    @Override
    public void execSql(@NonNull String sql, Object[] args) throws IdsException {
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            Logger.warn(TAG, "execSql with args exception:%s", sql);
        }
    }

    @Override
    public long bulkInsert(@NonNull String tableName, @NonNull ColumnValues[] values) {
        // All values are converted before the transaction starts, so a wrong ColumnValues type
        // fails before any row is written.
        ContentValues[] valuesArray = Stream.of(values)
                .map(this::contentOf)
                .toArray(ContentValues[]::new);
        AtomicLong rowId = new AtomicLong();
        runWithTransaction(() -> insertAll(valuesArray, rowId, tableName));
        // Returns the row id of the last insert, not a row count. For example, three rows given
        // ids 5, 6 and 7 return 7, and a failed final insert returns -1.
        return rowId.get();
    }

    @Override
    public void deleteAll(@NonNull String tableName) throws IdsException {
        // Calls SQLiteDatabase directly rather than execSql, so an SQLException here reaches the
        // caller instead of being logged.
        database.execSQL("DELETE FROM " + tableName);
    }

    @Override
    public long insert(@NonNull String tableName, @NonNull ColumnValues values)
            throws IdsException {
        ContentValues content = contentOf(values);
        long rowId = database.insert(tableName, null, content);
        Logger.debug(TAG, "insert rowId is:%s", rowId);
        return rowId;
    }

    @Override
    public long update(@NonNull String tableName, ColumnValues values, String whereClause,
            String[] whereArgs) throws IdsException {
        int count = database.update(tableName, contentOf(values), whereClause, whereArgs);
        Logger.debug(TAG, "table(%s) update successful, update column count: %d", tableName, count);
        return count;
    }

    @Override
    public RowValues query(String sql, String[] selectionArgs)
            throws IdsException {
        // A null cursor makes AndroidRowValues throw IdsException; the caller owns the returned
        // RowValues and must close it.
        return new AndroidRowValues(database.rawQuery(sql, selectionArgs));
    }

    @Override
    public void insertOrUpdate(@NonNull String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) throws IdsException {
        // The conflict-ignoring insert and the fallback update run in one transaction, so they
        // commit or roll back together.
        runWithTransaction(() -> insertOrUpdateRow(
                tableName, values, whereClause, whereArgs));
    }

    @Override
    public long delete(@NonNull String tableName, String whereClause, String[] whereArgs)
            throws IdsException {
        return database.delete(tableName, whereClause, whereArgs);
    }

    @Override
    protected void doInit() {
        // Reads name, version and helper from the settings given to the public constructor;
        // getWritableDatabase may trigger the create or upgrade callbacks before it returns.
        Context context = AndroidContext.getContext(databaseSettings.getContext());
        IDataBaseHelper databaseHelper = databaseSettings.getDatabaseHelper();
        AndroidDatabaseHelper databaseHelper1 =
                new AndroidDatabaseHelper(
                        context,
                        databaseSettings.getDatabaseName(),
                        databaseSettings.getDatabaseVersion(),
                        databaseHelper);
        database = databaseHelper1.getWritableDatabase();
    }

    @Override
    public String getPath() {
        return database.getPath();
    }
}
