/*
 * Sets up a plugin content provider over ids_database.db at schema version 4 in device-protected
 * storage, wrapping the database proxy in a DeProvider. initIdsProvider registers the settings,
 * then factories for the database and its proxy under PluginDe names, and resolves the proxy. The
 * factory reads the settings, so they are registered first. Unlike the DE provider, it neither
 * publishes the device-protected context nor labels the database file. Change notifications go
 * straight to the ContentResolver, with t_entities_res_datas narrowed to a per-resource URI.
 */
package com.huawei.ids.core.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.local.database.AndroidDataBase;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.DataBaseProxy;
import com.huawei.ids.core.local.database.IDatabaseSettings;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;

public class IdsPluginDeProvider extends AbsIdsProvider {
    private static final String TAG = "IdsPluginDeProvider";

    private static final int VERSION = 4;

    private static final String DATABASE_NAME = "ids_database.db";

    private static final String DATABASE_SETTINGS = "PluginDeDataBaseSettings";

    private static final String DATABASE_PROXY = "PluginDeDataBaseProxy";

    private static final String DATABASE = "PluginDeDataBase";

    private AndroidDataBase createDataBase() {
        return new AndroidDataBase(getContainer().getComponent(DATABASE_SETTINGS));
    }

    @Override
    protected void initIdsProvider() {
        Logger.info(TAG, "init plugin de db");
        // Device-protected storage can be read before the user first unlocks the device, so the
        // database opened through this context is available then too.
        Context deContext = ContextCompat.createDeviceProtectedStorageContext(getContext());
        AndroidContext context = new AndroidContext(deContext);
        IDatabaseSettings databaseSettings =
                new DataBaseSettings(context,
                        "", DATABASE_NAME, VERSION, new DeDataBaseHelper(TAG));
        getContainer().registerComponent(DATABASE_SETTINGS, databaseSettings);
        getContainer().registerLazyComponent(DATABASE, this::createDataBase);
        getContainer().registerLazyComponent(DATABASE_PROXY, () -> DataBaseProxy.getProxy(DATABASE));
        DataBase database = getContainer().getComponent(DATABASE_PROXY);
        idsProvider = new DeProvider(database);
    }

    @Override
    protected void notifyImpl(String tableName, Uri uri, String[] selectionArgs, ContentValues queryValues) {
        Logger.info(TAG, "notify uri!");
        // A null or empty table name ends the call without any notification.
        if (TextUtils.isEmpty(tableName)) {
            Logger.error(TAG, "notifyImpl uri is null or tableName is null or empty");
            return;
        }
        switch (tableName) {
            case "t_entities_res_datas":
                notifyResIdUri(uri, selectionArgs, queryValues);
                break;
            default:
                // Other tables notify the URI exactly as given, with no originating observer
                // passed.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
    }

    private void notifyResIdUri(Uri uri, String[] selectionArgs, ContentValues queryValues) {
        Uri resuri;
        if (selectionArgs == null) {
            // With neither source of an id available, the original URI is notified unchanged.
            if (queryValues == null) {
                getContext().getContentResolver().notifyChange(uri, null);
                return;
            }
            if (queryValues.get("res_id") == null) {
                resuri = Uri.parse(uri.toString());
            } else {
                resuri = Uri.parse(uri.toString() + File.separator + queryValues.get("res_id"));
            }
        } else {
            if (selectionArgs.length < 1) {
                resuri = Uri.parse(uri.toString());
            } else {
                resuri = Uri.parse(uri.toString() + File.separator + selectionArgs[0]);
            }
        }
        getContext().getContentResolver().notifyChange(resuri, null);
    }

    @Override
    public boolean onCreate() {
        Logger.info(TAG, "onCreate version:%d", VERSION);
        super.onCreate();
        return true;
    }
}
