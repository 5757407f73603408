/*
 * Maps Java Boolean fields to SQLite integer columns through the BaseFieldConverter template:
 * writes store 1 or 0, reads treat 0 as false and any other integer as true, and a null cursor or
 * negative index yields false.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class converter of Boolean
 */
public class BooleanFieldConverter extends BaseFieldConverter {
    private static final int TRUE_IN_INTEGER = 1;
    private static final int FALSE_IN_INTEGER = 0;

    @Override
    Object getCursorColumnValueSafely(Cursor cursor, int columnIndex) {
        // A stored 2 or -1 also reads as TRUE, since only an exact 0 maps to FALSE.
        return cursor.getInt(columnIndex) == FALSE_IN_INTEGER ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    Object defaultCursorColumnValue() {
        return Boolean.FALSE;
    }

    @Override
    void setContentValuesSafely(ContentValues contentValues, String key, Object value) {
        if (value instanceof Boolean) {
            contentValues.put(key, (boolean) value ? TRUE_IN_INTEGER : FALSE_IN_INTEGER);
        }
    }

    @Override
    boolean isInstanceValid(Object value) {
        return value instanceof Boolean;
    }
}
