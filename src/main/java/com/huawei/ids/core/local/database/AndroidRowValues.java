/*
 * Exposes an Android Cursor through the RowValues interface, so query results can be read without
 * Android types. AndroidDataBase.query builds one from rawQuery, and the caller walks rows with
 * moveToNext, reads typed columns by index and must call close.
 */
package com.huawei.ids.core.local.database;

import android.database.Cursor;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;

/**
 * Row values
 */
public class AndroidRowValues implements RowValues {

    private final Cursor cursor;

    /**
     * Android row values
     *
     * @param cursor cursor
     * @throws IdsException If cursor is null
     */
    public AndroidRowValues(Cursor cursor) throws IdsException {
        // Refusing a null cursor here means the other methods never have to check for null.
        if (cursor == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "cursor is null");
        }
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void close() {
        this.cursor.close();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Returns -1 when the column name is not in the result set.
        return this.cursor.getColumnIndex(columnName);
    }

    @Override
    public int getCount() {
        return this.cursor.getCount();
    }

    @Override
    public double getDouble(int columnIndex) {
        return this.cursor.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return this.cursor.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return this.cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return this.cursor.getLong(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return this.cursor.getString(columnIndex);
    }

    @Override
    public boolean moveToNext() {
        // The cursor starts before the first row, so the first call moves to row 0 and a while
        // (moveToNext()) loop visits every row.
        return this.cursor.moveToNext();
    }
}
