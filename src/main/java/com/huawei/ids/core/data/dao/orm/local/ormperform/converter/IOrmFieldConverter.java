package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * value type converter that provides the ability to converter value type
 */
public interface IOrmFieldConverter {
    /**
     * Returns the value of the given column for the current Row.
     *
     * @param cursor      cursor
     * @param columnIndex index of the column
     * @return value of the given column
     */
    Object getCursorColumnValue(Cursor cursor, int columnIndex);

    /**
     * Puts a value associate with a key into the given ContentValues
     *
     * @param contentValues contentValues
     * @param key           key
     * @param value         value
     */
    void setContentValues(ContentValues contentValues, String key, Object value);
}
