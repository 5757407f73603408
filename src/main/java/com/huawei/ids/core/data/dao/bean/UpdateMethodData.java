/*
 * Bundles what one update needs (table, encoded new column values, where clause and arguments); it
 * is built by AbsCommonDao.getUpdateMethod and passed to the resolver by AbsCommonDao.update.
 */
package com.huawei.ids.core.data.dao.bean;

import com.huawei.ids.core.local.database.ColumnValues;

import java.util.Arrays;

/**
 * update data encapsulation class
 *
 */
public class UpdateMethodData {
    private String tableName;
    private String selection;
    private String[] selectionArgs;
    private ColumnValues columnValues;

    public ColumnValues getColumnValues() {
        return columnValues;
    }

    public String getSelection() {
        return selection;
    }

    /**
     * Never returns null: an empty array is returned when no arguments were set, and a copy
     * otherwise.
     */
    public String[] getSelectionArgs() {
        if (this.selectionArgs == null) {
            return new String[0];
        }
        return Arrays.copyOf(selectionArgs, selectionArgs.length);
    }

    public String getTableName() {
        return tableName;
    }

    public void setColumnValues(ColumnValues columnValues) {
        this.columnValues = columnValues;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Null is ignored; getUpdateMethod relies on this to leave the arguments unset when it has
     * none.
     */
    public void setSelectionArgs(String[] selectionArgs) {
        if (selectionArgs != null) {
            this.selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
        }
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
