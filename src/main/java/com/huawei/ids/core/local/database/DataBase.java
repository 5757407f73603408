package com.huawei.ids.core.local.database;

import com.huawei.ids.core.sdk.IdsException;

import lombok.NonNull;

/**
 * Storage operations used by components and by IDataBaseHelper schema code. Through DataBaseProxy,
 * every exception a method throws reaches the caller as IdsException with status
 * DATABASE_EXCEPTION. Methods taking whereClause use ? placeholders, filled in order from
 * whereArgs. insert returns the new row id and update and delete return affected row counts. A
 * query result holds an open cursor the caller must close. insertOrUpdate needs a where clause
 * that selects the row the insert would collide with.
 */
public interface DataBase {
    /**
     * Execute sql scripts
     *
     * @param sql sql scripts
     * @throws IdsException Execution sql scripts exception
     */
    void execSql(@NonNull String sql) throws IdsException;

    /**
     * Execute sql scripts
     *
     * @param sql  sql scripts
     * @param args args
     * @throws IdsException Execution sql scripts exception
     */
    void execSql(@NonNull String sql, Object[] args) throws IdsException;

    /**
     * bulk insert
     *
     * @param tableName table name
     * @param values    values
     * @return number of data rows
     */
    long bulkInsert(@NonNull String tableName, @NonNull ColumnValues[] values);

    /**
     * Delete all rows of a table
     *
     * @param tableName table name
     * @throws IdsException Execution sql scripts exception
     */
    void deleteAll(@NonNull String tableName) throws IdsException;

    /**
     * Insert data
     *
     * @param tableName Table Name
     * @param values    Rows and column data
     * @return The last inserted data lines ID
     * @throws IdsException Execution sql scripts exception
     */
    long insert(@NonNull String tableName, @NonNull ColumnValues values)
            throws IdsException;

    /**
     * Update data according to specified conditions
     *
     * @param tableName   Table Name
     * @param values      Rows and column data
     * @param whereClause Update conditions
     * @param whereArgs   Update condition column value
     * @return Number of updated rows
     * @throws IdsException Execution sql scripts exception
     */
    long update(@NonNull String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) throws IdsException;

    /**
     * Search this table based on specified conditions
     *
     * @param sql           Search sql
     * @param selectionArgs Search condition args
     * @return Search result
     * @throws IdsException IdsException
     */
    RowValues query(String sql, String[] selectionArgs)
            throws IdsException;

    /**
     * Insert or update
     *
     * @param tableName   Table Name
     * @param values      Rows and column data
     * @param whereClause Update conditions
     * @param whereArgs   Update condition column value
     * @throws IdsException Execution sql scripts exception
     */
    void insertOrUpdate(@NonNull String tableName, ColumnValues values,
            String whereClause, String[] whereArgs) throws IdsException;

    /**
     * Delete according to specified conditions
     *
     * @param tableName   table name
     * @param whereClause whereClause
     * @param whereArgs   whereArgs
     * @return Number of deleted
     * @throws IdsException IdsException
     */
    long delete(@NonNull String tableName, String whereClause,
            String[] whereArgs) throws IdsException;

    /**
     * Get the path name of the current database
     *
     * @return String Path name
     */
    String getPath();
}
