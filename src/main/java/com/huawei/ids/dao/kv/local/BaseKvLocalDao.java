/*
 * Runs the four content-provider operations for a local key-value store and leaves the
 * table-specific parts to subclasses. Each public method follows one order: reject null data,
 * build an operation parameter object through its abstract get...MethodData hook, resolve the
 * target Uri through getUri, then call the content resolver reached through q.a(). Insert returns
 * a row id or -1. Delete, query and update return an IdsResponseData from one of f's methods,
 * passing the value f.X derived from the request. Query hands the open cursor to handleQueryResult
 * and closes it through closeCursor afterwards.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.q;

import galnorix.hiaia.galnorix.galnorix.galnorix.b;
import galnorix.hiaia.galnorix.galnorix.galnorix.c;
import galnorix.hiaia.galnorix.galnorix.galnorix.d;
import galnorix.hiaia.galnorix.galnorix.hiaic.a;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.Optional;

/**
 * Local kv data access object
 *
 */
public abstract class BaseKvLocalDao implements a {
    private static final String TAG = "BaseKvLocalDao";

    @Override
    public IdsResponseData delete(IdsEntitiesMetadata metadata, IdsMainData data, IdsControls controls,
        IDataServiceCallback callback, String tableName) {
        HiAILog.i(TAG, "KvLocalDao delete called");
        // A null request gets f.N with the literal error_datatype, because no value from f.X
        // exists yet.
        if (data == null) {
            return f.N("error_datatype");
        }
        String uuid = f.X(data);
        Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> deleteOptional = getDeleteMethodData(metadata, data, controls);
        if (!deleteOptional.isPresent()) {
            return f.R(uuid);
        }

        Uri uri = getUri(tableName);
        // A table name that getUri cannot map takes the f.N branch, while a failed parameter build
        // takes the f.R branch.
        if (uri == null) {
            return f.N(uuid);
        }
        // The parameter object's a() and b() fill ContentResolver.delete's selection and selection
        // arguments, in that order.
        int delNum = q.a().getContentResolver().delete(uri, deleteOptional.get().a(),
            deleteOptional.get().b());
        // Only -1 counts as failure, so a delete that matches zero rows still returns f.T.
        if (delNum == -1) {
            HiAILog.i(TAG, "data local delete result error");
            return f.R(uuid);
        }
        return f.T(uuid);
    }

    @Override
    public long insert(IdsEntitiesMetadata metadata, IdsMainData data, IdsControls controls,
        IDataServiceCallback callback, String tableName) {
        HiAILog.i(TAG, "KvLocalDao insert parser");
        // Every failure path of insert returns -1, so callers cannot tell a null request, a
        // rejected parameter build, an unknown table or a missing returned Uri apart.
        if (data == null) {
            return -1;
        }
        Optional<b> insertOptional = getInsertMethodData(data, controls);
        if (!insertOptional.isPresent()) {
            return -1;
        }
        Uri uri = getUri(tableName);
        if (uri == null) {
            return -1;
        }
        Uri returnUri = q.a().getContentResolver().insert(uri, insertOptional.get().a());
        if (returnUri != null) {
            // ContentUris.parseId reads the trailing path segment of the returned Uri as the row
            // id; a Uri ending in /5 gives 5.
            return ContentUris.parseId(returnUri);
        }
        return -1;
    }

    @Override
    public IdsResponseData query(IdsEntitiesMetadata metadata, IdsMainData data, IdsControls controls,
        IDataServiceCallback callback, String tableName) {
        HiAILog.i(TAG, "KvLocalDao query called");
        if (data == null) {
            return f.N("error_datatype");
        }
        String uuid = f.X(data);
        Optional<c> queryParameterOptional = getQueryMethodData(metadata, data, controls);
        if (!queryParameterOptional.isPresent()) {
            return f.R(uuid);
        }

        Uri uri = getUri(tableName);
        if (uri == null) {
            return f.N(uuid);
        }
        // The arguments fill ContentResolver.query's projection with d(), selection with a(),
        // selection arguments with b() (null when absent) and sort order with c().
        Cursor cursor = q.a().getContentResolver().query(uri, queryParameterOptional.get().d(),
            queryParameterOptional.get().a(), (String[]) queryParameterOptional.get().b().orElse(null),
            queryParameterOptional.get().c());
        if (cursor == null) {
            HiAILog.i(TAG, "dataLocalQuery error");
            return f.R(uuid);
        } else if (cursor.getCount() > 500) {
            HiAILog.i(TAG, "Maximum number of queries exceeded");
            closeCursor(cursor);
            return f.x(uuid);
        }

        // handleQueryResult has to finish reading the cursor before the close on the next line.
        IdsResponseData responseData = handleQueryResult(data, cursor);
        closeCursor(cursor);
        return responseData;
    }

    @Override
    public IdsResponseData update(IdsEntitiesMetadata metadata, IdsMainData idsData,
        IdsControls controls, IDataServiceCallback callback, String tableName) {
        HiAILog.i(TAG, "KvLocalDao update called");
        // Unlike delete and query, update also rejects a request whose value is missing or empty.
        if (idsData == null || idsData.getIdsDataValues() == null ||
            TextUtils.isEmpty(idsData.getIdsDataValues().getValue())) {
            return f.N("error_datatype");
        }
        String uuid = f.X(idsData);
        Optional<d> parameterOptional = getUpdateMethodData(idsData, controls);
        if (!parameterOptional.isPresent()) {
            return f.R(uuid);
        }

        Uri uri = getUri(tableName);
        if (uri == null) {
            return f.N(uuid);
        }
        int rowsUpdated = q.a().getContentResolver().update(uri, parameterOptional.get().a(),
            parameterOptional.get().b(), parameterOptional.get().c());
        // Any count from zero up counts as success, so an update that matches no row still returns
        // f.T.
        if (rowsUpdated > -1) {
            return f.T(uuid);
        }
        HiAILog.i(TAG, "data local update result error");
        return f.R(uuid);
    }

    /**
     * Accepts null and logs any SQLiteException from close without rethrowing it, so the caller's
     * response is still returned.
     */
    void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException ex) {
                HiAILog.e(TAG, "close cursor error");
            }
        }
    }

    /**
     * Subclass hooks. Each get...MethodData returns empty to abort its operation, a null getUri
     * result marks an unknown table, and handleQueryResult turns the open cursor into the query
     * response.
     */
    abstract Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> getDeleteMethodData(IdsEntitiesMetadata metadata,
        IdsMainData data, IdsControls controls);

    abstract Optional<b> getInsertMethodData(IdsMainData data, IdsControls controls);

    abstract Optional<c> getQueryMethodData(IdsEntitiesMetadata metadata,
        IdsMainData data, IdsControls controls);

    abstract Optional<d> getUpdateMethodData(IdsMainData data, IdsControls controls);

    abstract Uri getUri(String tableName);

    abstract IdsResponseData handleQueryResult(IdsMainData data, Cursor cursor);
}
