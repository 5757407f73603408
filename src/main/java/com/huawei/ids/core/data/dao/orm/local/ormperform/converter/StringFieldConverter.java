package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of String
 */
public class StringFieldConverter extends BaseFieldConverter {
    /**
     * Returns the value of the given column for the current Row.
     *
     * @param cursor      cursor
     * @param columnIndex index of the column
     * @return value of the given column
     */
    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        // An invalid cursor or index yields an empty string, not null. Callers cannot tell it
        // apart from a stored empty string.
        return "";
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof String) {
            contentValues.put(key, (String) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        // Only String passes. Other CharSequence types, such as StringBuilder, are dropped by
        // setContentValues.
        return value instanceof String;
    }
}
