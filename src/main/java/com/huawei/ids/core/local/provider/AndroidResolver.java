/*
 * Adapts the platform ContentResolver to IResolver. Each operation checks that the IUri is an
 * AndroidUri and any ColumnValues are AndroidColumnValues, unwraps them to Uri and ContentValues,
 * and forwards to the resolver. Insert, bulk insert, update, delete and query run through
 * callWithNoIdentity, so the provider is called under this process's identity. Call is forwarded
 * directly, and query results come back wrapped in AndroidRowValues.
 */
package com.huawei.ids.core.local.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.AndroidRowValues;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Android Resolver
 */
public class AndroidResolver implements IResolver {
    private static final String TAG = "AndroidResolver";

    private static final int DATABASE_ERROR = -1;

    private ContentResolver contentResolver;

    public AndroidResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public int bulkInsert(IUri uri, ColumnValues[] values) throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        // Every element is checked and converted before the resolver is reached, so one element
        // that is not an AndroidColumnValues fails the assertion before any row is sent.
        ContentValues[] contentValues = Arrays.asList(values).stream().map(columnValues -> {
            Assert.isTrue(columnValues instanceof AndroidColumnValues,
                "should be android column values");
            return ((AndroidColumnValues) columnValues).getValues();
        }).toArray(ContentValues[]::new);
        // Returns the resolver's count of inserted rows, unboxed from the Integer the helper
        // yields.
        return callWithNoIdentity(() -> {
            return bulkInsertValues(uri, contentValues);
        });
    }

    /**
     * Unlike the other operations, this forwards with the current Binder calling identity still in
     * place.
     */
    public Bundle call(IUri uri, String method, String arg, Bundle extras) throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        return this.contentResolver.call(((AndroidUri) uri).getUri(), method, arg, extras);
    }

    @Override
    public int delete(IUri uri, String selection, String[] selectionArgs) throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        return callWithNoIdentity(() -> {
            return deleteRows(uri, selection, selectionArgs);
        });
    }

    @Override
    public int insert(IUri uri, ColumnValues values) throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        Assert.isTrue(values instanceof AndroidColumnValues, "should be android column values");
        Uri result = callWithNoIdentity(() -> {
            return insertValues(uri, values);
        });
        // parseId reads the row id from the last path segment of the returned uri, e.g. a result
        // ending in /42 gives 42. A null result is mapped to DATABASE_ERROR first, so both
        // failures reach the same check.
        long rowId = result == null ? DATABASE_ERROR : ContentUris.parseId(result);
        // Any id of -1 or lower counts as a failed insert and is reported as DATABASE_EXCEPTION
        // instead of being returned.
        if (result == null || rowId <= DATABASE_ERROR) {
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "insert failed");
        }
        // The long row id is narrowed to int to match the IResolver return type.
        return (int) rowId;
    }

    @Override
    public int update(IUri uri, ColumnValues values, String selection, String[] selectionArgs)
        throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        Assert.isTrue(values instanceof AndroidColumnValues, "should be android column values");
        return callWithNoIdentity(() -> {
            return updateRows(uri, values, selection, selectionArgs);
        });
    }

    @Override
    public AndroidRowValues query(IUri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) throws IdsException {
        Assert.isTrue(uri instanceof AndroidUri, "should be android uri");
        return callWithNoIdentity(() -> {
            return queryRows(uri, projection, selection, selectionArgs, sortOrder);
        });
    }

    /**
     * Clears the incoming Binder caller's identity, so the content provider sees this process as
     * the caller, and then runs the supplier. The saved token is restored in finally, so the
     * identity comes back even when the supplier throws.
     */
    private <T> T callWithNoIdentity(Supplier<T> supplier) {
        final long identityToken = Binder.clearCallingIdentity();
        try {
            return supplier.get();
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }

    private Uri insertValues(IUri uri, ColumnValues value) {
        return contentResolver.insert(((AndroidUri) uri).getUri(),
            ((AndroidColumnValues) value).getValues());
    }

    private Integer bulkInsertValues(IUri uri, ContentValues[] values) {
        return contentResolver.bulkInsert(((AndroidUri) uri).getUri(), values);
    }

    private Integer updateRows(IUri uri, ColumnValues value, String selection,
        String[] selectionArgs) {
        return contentResolver.update(((AndroidUri) uri).getUri(),
            ((AndroidColumnValues) value).getValues(), selection, selectionArgs);
    }

    private AndroidRowValues queryRows(IUri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        // Whatever cursor the resolver returns, including null, is wrapped unchanged in
        // AndroidRowValues.
        return new AndroidRowValues(contentResolver.query(((AndroidUri) uri).getUri(), projection,
            selection, selectionArgs, sortOrder));
    }

    private Integer deleteRows(IUri uri, String selection, String[] selectionArgs) {
        return contentResolver.delete(((AndroidUri) uri).getUri(), selection, selectionArgs);
    }
}
