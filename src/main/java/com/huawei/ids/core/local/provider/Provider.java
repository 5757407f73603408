/*
 * Declares the operations a data provider must implement over IUri and ColumnValues: single and
 * bulk insert, delete and update with a selection and its arguments, query returning RowValues,
 * and a generic call that takes an argument, a command and Params and returns Params.
 */
package com.huawei.ids.core.local.provider;

import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsException;

public abstract class Provider {

    protected abstract long insert(IUri uri, ColumnValues columnValues) throws IdsException;

    protected abstract long bulkInsert(IUri uri, ColumnValues[] columnValues) throws IdsException;

    protected abstract long delete(IUri uri, String selection, String[] selectionArgs)
        throws IdsException;

    protected abstract long update(IUri uri, ColumnValues columnValues, String selection,
        String[] selectionArgs) throws IdsException;

    protected abstract RowValues query(IUri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) throws IdsException;

    protected abstract Params call(String arg, String cmd, Params params) throws IdsException;
}
