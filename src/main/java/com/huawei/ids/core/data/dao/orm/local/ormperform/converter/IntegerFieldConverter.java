/*
 * Converts Integer fields for the base converter: reads use getInt, writes put the boxed value,
 * and a null cursor or negative index yields 0.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Integer
 */
public class IntegerFieldConverter extends BaseFieldConverter {
    private static final int INVALID = 0;

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        // Boxed as Integer 0, which cannot be told apart from a stored zero.
        return INVALID;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Integer) {
            contentValues.put(key, (Integer) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Integer;
    }
}
