package com.huawei.ids.core.local.database;

/**
 * Row values
 */
public interface RowValues {
    /**
     * close cursor
     */
    void close();

    /**
     * get index of column
     *
     * @param columnName column name
     * @return return column index
     */
    int getColumnIndex(String columnName);

    /**
     * row count
     *
     * @return row count
     */
    int getCount();

    /**
     * get double value
     *
     * @param columnIndex column index
     * @return return double value
     */
    double getDouble(int columnIndex);

    /**
     * get float value
     *
     * @param columnIndex column index
     * @return return float value
     */
    float getFloat(int columnIndex);

    /**
     * get int value
     *
     * @param columnIndex column index
     * @return return int value
     */
    int getInt(int columnIndex);

    /**
     * get long value
     *
     * @param columnIndex column index
     * @return return long value
     */
    long getLong(int columnIndex);

    /**
     * get String value
     *
     * @param columnIndex column index
     * @return return String value
     */
    String getString(int columnIndex);

    /**
     * Move to the next cursor, if the cursor reaches the last position, return false;
     * otherwise, return true
     *
     * @return Return true or false
     */
    boolean moveToNext();
}
