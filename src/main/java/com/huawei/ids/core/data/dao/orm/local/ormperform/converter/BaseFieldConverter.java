package com.huawei.ids.core.data.dao.orm.local.ormperform.converter;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.intelligence.utils.log.Logger;

/**
 * value type converter base class, each class can only be in charge of one data type.
 */
public abstract class BaseFieldConverter implements IOrmFieldConverter {
    private static final String TAG = "BaseFieldConverter";

    /**
     * Returns the value of the given column for the current Row.
     * getCursorColumnValueSafely and defaultCursorColumnValue are called to get the cursor data
     * that is only in charge or can pass validation.
     *
     * @param cursor      cursor
     * @param columnIndex index of the column
     * @return value of the given column
     */
    @Override
    public Object getCursorColumnValue(Cursor cursor, int columnIndex) {
        // A null cursor or a negative index never reaches the subclass. The caller gets that
        // type's default value instead. An index past the last column is not checked here.
        if (cursor == null || columnIndex < 0) {
            Logger.error(TAG, "cursor or columnIndex is invalid!");
            return defaultCursorColumnValue();
        }
        return getCursorColumnValueSafely(cursor, columnIndex);
    }

    /**
     * Set the key and value into the contentValues, which indicate that this class should only be in charge of
     * the value of one data type.
     * setContentValuesSafely is call after value protect.
     *
     * @param contentValues contentValues
     * @param key           key
     * @param value         value
     */
    @Override
    public void setContentValues(ContentValues contentValues, String key, Object value) {
        if (contentValues == null) {
            Logger.error(TAG, "contentValues is empty");
            return;
        }
        // A null key, or a value rejected by isInstanceValid, is logged and dropped. Nothing is
        // stored for that key, not even a null.
        if (key == null || !isInstanceValid(value)) {
            Logger.error(TAG, "key or value is invalid");
            return;
        }
        // This runs only once the map and key are non-null and the value has passed
        // isInstanceValid.
        setContentValuesSafely(contentValues, key, value);
    }

    /**
     * Returns the value of the given column for the current Row.
     *
     * @param cursor      cursor
     * @param columnIndex index of the column
     * @return value of the given column
     */
    abstract Object getCursorColumnValueSafely(Cursor cursor, int columnIndex);

    /**
     * If cursor or index is invalid, return default value. which indicate its default value.
     *
     * @return default value
     */
    abstract Object defaultCursorColumnValue();

    /**
     * Set the key and value into the contentValues.
     *
     * @param contentValues contentValues
     * @param key           key
     * @param value         value
     */
    abstract void setContentValuesSafely(ContentValues contentValues, String key, Object value);

    /**
     * Used to determine whether the subclass is in charge of the value type.
     * If not in charge do nothing.
     *
     * @param value value
     * @return bool
     */
    abstract boolean isInstanceValid(Object value);
}
