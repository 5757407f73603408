/*
 * Converts Long fields for the base converter: reads use getLong, writes put the boxed value, and
 * a null cursor or negative index yields 0L.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Long
 */
public class LongFieldConverter extends BaseFieldConverter {
    private static final long INVALID = 0L;

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    Object defaultCursorColumnValue() {
        // Boxed as Long, so the fallback has the same type as a real read and equals a stored
        // zero.
        return INVALID;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Long) {
            contentValues.put(key, (Long) value);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Long;
    }
}
