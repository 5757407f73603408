/*
 * Converts Float fields for the base converter, reading with getFloat and writing the boxed value
 * unchanged; a null cursor or negative index yields NaN instead.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Float
 */
public class FloatFieldConverter extends BaseFieldConverter {

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        // NaN never equals itself, so callers must test this fallback with Float.isNaN.
        return Float.NaN;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Float) {
            contentValues.put(key, (Float) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Float;
    }
}
