/*
 * Adapts Android's ContentValues to the ColumnValues interface, so callers can build a row of
 * column names and typed values without touching Android types. AndroidDataBase later unwraps
 * these objects through getValues to hand the map to SQLiteDatabase.
 */
package com.huawei.ids.core.local.database;

import android.content.ContentValues;

import java.util.Objects;

import lombok.NonNull;

public class AndroidColumnValues implements ColumnValues {
    private final ContentValues values;

    /**
     * constructor
     */
    public AndroidColumnValues() {
        this(new ContentValues());
    }

    /**
     * constructor
     *
     * @param values ContentValues
     */
    public AndroidColumnValues(ContentValues values) {
        // The given map is stored by reference, not copied, so later puts also change the caller's
        // ContentValues.
        this.values = values;
    }

    /**
     * AndroidDataBase uses this accessor to pass the wrapped map straight to SQLite insert and
     * update calls.
     */
    public ContentValues getValues() {
        return values;
    }

    @Override
    public ColumnValues newInstance() {
        // Returns a new, empty wrapper that shares nothing with this one.
        return new AndroidColumnValues();
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putByteArray(@NonNull String key, @NonNull byte[] value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(@NonNull String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putFloat(@NonNull String key, float value) {
        values.put(key, value);
    }

    @Override
    public void putInteger(@NonNull String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putLong(@NonNull String key, long value) {
        values.put(key, value);
    }

    @Override
    public void putString(@NonNull String key, String value) {
        // A null value is kept in the map and is written as SQL NULL; putting the same key twice
        // keeps only the last value.
        values.put(key, value);
    }
}
