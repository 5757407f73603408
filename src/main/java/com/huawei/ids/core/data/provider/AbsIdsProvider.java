/*
 * Serves ContentProvider requests by wrapping Android uris, values, selection arguments and
 * bundles into the IUri, ColumnValues and Params types, handing them to an IdsProvider that a
 * subclass creates on first use, and unwrapping the results. Every data entry point except getType
 * first runs initIdsProviderIfNeeded, while onCreate only registers controllers with
 * ControllerFactory under string keys. After a successful write, notifyImpl routes a change
 * notification by table name: the key-value tables notify a uri extended with the affected key,
 * and inside the package named by HIAI_PKG_NAME a mirrored uri under a fixed authority is notified
 * as well.
 */
package com.huawei.ids.core.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.data.controller.AuthorityController;
import com.huawei.ids.core.data.controller.DdsController;
import com.huawei.ids.core.data.controller.FileInfoController;
import com.huawei.ids.core.data.controller.KvController;
import com.huawei.ids.core.data.controller.KvResController;
import com.huawei.ids.core.data.controller.KvSyncController;
import com.huawei.ids.core.data.controller.OrmController;
import com.huawei.ids.core.data.controller.RdbController;
import com.huawei.ids.core.data.controller.SwitchStatusController;
import com.huawei.ids.core.data.controller.UserProfileController;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.AndroidRowValues;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.AndroidUri;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.stream.Stream;

public abstract class AbsIdsProvider extends ContentProvider {
    private static final String TAG = "AbsIdsProvider";

    private static final String HIAI_PKG_NAME = "com.huawei.hiai";

    private static final String DE_PROVIDER = "DeProvider";

    private static final String CE_PROVIDER = "CeProvider";

    private static final String HIAI_CE_AUTHORITY = "content://com.huawei.provider.hiaiengine";

    private static final String HIAI_DE_AUTHORITY = "content://com.huawei.deprovider.hiai";

    /**
     * Set by the subclass's initIdsProvider on first use and then shared by every request method.
     */
    protected IdsProvider idsProvider;

    /**
     * Synchronized so concurrent first requests run initIdsProvider once; if the subclass leaves
     * idsProvider null, the next request runs it again.
     */
    private synchronized void initIdsProviderIfNeeded() {
        if (idsProvider != null) {
            return;
        }
        initIdsProvider();
    }

    /**
     * 初始化idsProvider，由子类实现
     */
    protected abstract void initIdsProvider();

    /**
     * 默认返回当前container，子类可覆盖
     *
     * @return container
     */
    protected Container getContainer() {
        return Container.getCurrent();
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        initIdsProviderIfNeeded();
        ColumnValues columnValues = new AndroidColumnValues(values);
        IUri newUri = new AndroidUri(uri);
        long insertId = idsProvider.insert(newUri, columnValues);
        // Ids of 0 or more count as success; a negative result skips notification but is still
        // appended to the returned uri.
        if (insertId > -1) {
            // Passing values lets the key-value tables notify the table uri extended with the
            // inserted row's key column.
            notifyImpl(newUri.getTableName(), uri, null, values);
        }
        return ContentUris.withAppendedId(uri, insertId);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        initIdsProviderIfNeeded();
        ColumnValues[] columnValues = Stream.of(values)
                .map(AndroidColumnValues::new)
                .toArray(ColumnValues[]::new);
        IUri newUri = new AndroidUri(uri);
        long insertId = idsProvider.bulkInsert(newUri, columnValues);
        if (insertId > -1) {
            // Null selection args and values make the key-value tables notify the bare table uri,
            // since a batch has no single key.
            notifyImpl(newUri.getTableName(), uri, null, null);
        }
        // The long count is narrowed to int to fit the ContentProvider return type.
        return (int) insertId;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        initIdsProviderIfNeeded();
        RowValues rowValues = idsProvider.query(new AndroidUri(uri), projection, selection, selectionArgs,
                sortOrder);
        // A null result also fails this check, so the caller gets a null cursor.
        if (!(rowValues instanceof AndroidRowValues)) {
            Logger.error(TAG, "query RowValues failed");
            return null;
        }
        return ((AndroidRowValues) rowValues).getCursor();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initIdsProviderIfNeeded();
        IUri newUri = new AndroidUri(uri);
        // Only a positive row count notifies; for key-value tables the first selection argument is
        // taken as the key, so a non-null selectionArgs must hold at least one element.
        long deleteId = idsProvider.delete(new AndroidUri(uri), selection, selectionArgs);
        if (deleteId > 0) {
            notifyImpl(newUri.getTableName(), uri, selectionArgs, null);
        }
        return (int) deleteId;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initIdsProviderIfNeeded();
        ColumnValues columnValues = new AndroidColumnValues(values);
        IUri newUri = new AndroidUri(uri);
        long updateId = idsProvider.update(new AndroidUri(uri), columnValues, selection, selectionArgs);
        // As in delete, zero changed rows send no notification and selectionArgs[0] names the key
        // for key-value tables.
        if (updateId > 0) {
            notifyImpl(newUri.getTableName(), uri, selectionArgs, null);
        }
        return (int) updateId;
    }

    @Nullable
    @Override
    public Bundle call(String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.info(TAG, "call method:%s", method);
        initIdsProviderIfNeeded();
        Params params = idsProvider.call(method, arg, new AndroidParams(extras));
        // Any result that is not AndroidParams, including null, becomes an empty Bundle rather
        // than null.
        if (!(params instanceof AndroidParams)) {
            Logger.error(TAG, "should be android params");
            return new Bundle();
        }
        Bundle bundle = ((AndroidParams) params).getBundle();
        return bundle;
    }

    /**
     * Notifies observers of the uri; inside the hiai package the matching hiai authority is notified as well.
     *
     * @param uri uri to notify
     */
    protected void notifyImpl(Uri uri) {
        // Outside that package, or before IdsCore has a context, only the given uri is notified.
        if (IdsCore.getInstance().getContext() == null
                || !HIAI_PKG_NAME.equals(IdsCore.getInstance().getContext().getPackageName())) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (uri.toString().contains(CE_PROVIDER)) {
            String url = uri.toString().replace(Contract.getAuthority("CE"), HIAI_CE_AUTHORITY);
            getContext().getContentResolver().notifyChange(Uri.parse(url), null);
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (uri.toString().contains(DE_PROVIDER)) {
            String url = uri.toString().replace(Contract.getAuthority("DE"), HIAI_DE_AUTHORITY);
            getContext().getContentResolver().notifyChange(Uri.parse(url), null);
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    protected void notifyImpl(String tableName, Uri uri, String[] selectionArgs, ContentValues values) {
        // Only the two key-value tables get per-key uris; every other table name notifies the uri
        // unchanged.
        switch (tableName) {
            case "t_entities_common":
            case "databus":
                notifyKeyUri(uri, selectionArgs, values);
                break;
            default:
                notifyImpl(uri);
                break;
        }
    }

    private void notifyKeyUri(Uri uri, String[] selectionArgs, ContentValues values) {
        if (selectionArgs == null) {
            if (values == null) {
                notifyImpl(uri);
            } else {
                String value = uri.toString() + File.separator + values.get("key");
                Uri notifyUri = Uri.parse(value);
                notifyImpl(notifyUri);
            }
        } else {
            String value = uri.toString() + File.separator + selectionArgs[0];
            Uri notifyUri = Uri.parse(value);
            notifyImpl(notifyUri);
        }
    }

    @Override
    public boolean onCreate() {
        // Each controller is registered under the string key that routes requests to it; ten are
        // added, with the plain ids key mapped to KvController.
        ControllerFactory.addControllerMap("ids_switchStatus", new SwitchStatusController());

        ControllerFactory.addControllerMap("ids_fileInfo", new FileInfoController());

        ControllerFactory.addControllerMap("ids_userprofile", new UserProfileController());

        ControllerFactory.addControllerMap("ids_authority", new AuthorityController());

        ControllerFactory.addControllerMap("ids_kvSync", new KvSyncController());

        ControllerFactory.addControllerMap("ids_kvRes", new KvResController());

        ControllerFactory.addControllerMap("ids_rdb", new RdbController());

        ControllerFactory.addControllerMap("ids_dds", new DdsController());

        ControllerFactory.addControllerMap("ids_orm", new OrmController());

        ControllerFactory.addControllerMap("ids", new KvController());
        return false;
    }
}
