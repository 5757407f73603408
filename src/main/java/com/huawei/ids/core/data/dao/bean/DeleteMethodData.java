/*
 * Holds the table name, where clause and arguments for one delete, as built by
 * AbsCommonDao.getDeleteMethod and consumed by AbsCommonDao.delete.
 */
package com.huawei.ids.core.data.dao.bean;

import java.util.Arrays;

/**
 * delete data encapsulation class
 *
 */
public class DeleteMethodData {
    private String tableName;
    private String selection;
    private String[] selectionArgs;

    public String getSelection() {
        return selection;
    }

    /**
     * Returns a copy, or an empty array when no arguments were set, so callers never get null or
     * the stored array.
     */
    public String[] getSelectionArgs() {
        if (selectionArgs == null) {
            return new String[0];
        }
        return Arrays.copyOf(selectionArgs, selectionArgs.length);
    }

    /**
     * get Table Name
     *
     * @return table Name
     */
    public String getTableName() {
        return tableName;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * A null argument is ignored and keeps any earlier arguments; other arrays are copied.
     */
    public void setSelectionArgs(String[] selectionArgs) {
        if (selectionArgs != null) {
            this.selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
        }
    }

    /**
     * set table Name
     *
     * @param tableName table Name
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
