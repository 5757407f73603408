package com.huawei.ids.core.local.database;

import lombok.NonNull;

/**
 * Column name to value map for one row, passed to DataBase insert and update. newInstance lets
 * code holding only this interface create an empty object of the same implementation. This matters
 * because AndroidDataBase rejects any other implementation.
 */
public interface ColumnValues {
    /**
     * Create a collection for storing columns and values
     *
     * @return ColumnValues
     */
    ColumnValues newInstance();

    /**
     * Add boolean data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putBoolean(@NonNull String columnName, boolean value);

    /**
     * Add byte array data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putByteArray(@NonNull String columnName, @NonNull byte[] value);

    /**
     * Add double data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putDouble(@NonNull String columnName, double value);

    /**
     * Add float data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putFloat(@NonNull String columnName, float value);

    /**
     * Add int data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putInteger(@NonNull String columnName, int value);

    /**
     * Add long data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putLong(@NonNull String columnName, long value);

    /**
     * Add string data
     *
     * @param columnName The column name of data
     * @param value      Data value
     */
    void putString(@NonNull String columnName, String value);
}
