/*
 * Pairs a table name with the encoded column values of one row to insert;
 * AbsCommonDao.getInsertMethod or a subclass's getInsertMethodData fills it, and insertSingleLine
 * reads it.
 */
package com.huawei.ids.core.data.dao.bean;

import com.huawei.ids.core.local.database.ColumnValues;

/**
 * insert data encapsulation class
 *
 */
public class InsertMethodData {
    private String tableName;
    private ColumnValues columnValues;

    public ColumnValues getColumnValues() {
        return columnValues;
    }

    public String getTableName() {
        return tableName;
    }

    public void setColumnValues(ColumnValues columnValues) {
        this.columnValues = columnValues;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
