/*
 * Carries the parameters of one query (table, requested columns, where clause with arguments and a
 * sort order string), which AbsCommonDao.query hands to the resolver. Arrays are copied on the way
 * in and out, so callers cannot change stored state.
 */
package com.huawei.ids.core.data.dao.bean;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * query data encapsulation class
 *
 */
public class QueryMethodData {
    private String tableName;
    private String[] targetField;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    public String getSelection() {
        return selection;
    }

    /**
     * Empty when no arguments were set; query turns that into a null argument array.
     */
    public Optional<String[]> getSelectionArgs() {
        if (selectionArgs == null) {
            return Optional.empty();
        }
        return Optional.of(Arrays.copyOf(selectionArgs, selectionArgs.length));
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Null means no column list was given, which getRequiredFields in AbsCommonDao reads as every
     * table field.
     */
    public String[] getTargetField() {
        if (targetField == null) {
            return null;
        }
        return Arrays.copyOf(targetField, targetField.length);
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Null input is ignored and keeps any previous value; both setTargetField overloads do the
     * same.
     */
    public void setSelectionArgs(String[] selectionArgs) {
        if (selectionArgs == null) {
            return;
        }
        this.selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTargetField(String[] targetField) {
        if (targetField == null) {
            return;
        }
        this.targetField = Arrays.copyOf(targetField, targetField.length);
    }

    public void setTargetField(List<String> targetField) {
        if (targetField == null) {
            return;
        }
        // The list is converted to a new array, so later changes to the list are not seen here.
        this.targetField = targetField.toArray(new String[0]);
    }
}
