/*
 * Converts Short fields for the base converter: reads use getShort, writes put the boxed value,
 * and a null cursor or negative index yields 0.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Short
 */
public class ShortFieldConverter extends BaseFieldConverter {
    /**
     * Typed short so the fallback boxes to Short, matching what getCursorColumnValueSafely
     * returns.
     */
    private static final short INVALID = (short) 0;

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getShort(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        return INVALID;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Short) {
            contentValues.put(key, (Short) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Short;
    }
}
