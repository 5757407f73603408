/*
 * Converts Double fields for the base converter, reading with getDouble and writing the boxed
 * value unchanged; a null cursor or negative index yields NaN instead.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Double
 */
public class DoubleFieldConverter extends BaseFieldConverter {

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        // NaN never equals itself, so callers must test this fallback with Double.isNaN.
        return Double.NaN;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Double) {
            contentValues.put(key, (Double) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Double;
    }
}
