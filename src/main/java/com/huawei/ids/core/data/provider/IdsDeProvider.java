/*
 * Backs the DE content provider with a database kept in device-protected storage. initIdsProvider
 * builds a device-protected context and publishes it under ContextHolder.DE_CONTEXT. It then
 * registers the database settings, followed by factories for the database and its proxy, and
 * resolves the proxy. The proxy is wrapped in a DeProvider, and its file is given the S1 label.
 * The database factory reads the settings component, so settings must be registered first. Change
 * notifications for t_entities_res_datas are narrowed to a per-resource URI, while every other
 * table notifies the plain URI.
 */
package com.huawei.ids.core.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.local.database.AndroidDataBase;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.DataBaseProxy;
import com.huawei.ids.core.local.database.IDatabaseSettings;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;

/**
 * Provide data processing services for device-level encrypted databases.
 *
 */
public class IdsDeProvider extends AbsIdsProvider {
    private static final String TAG = "IdsDeProvider";

    private static final int VERSION = 5;

    private static final String DATABASE_NAME = "ids_database.db";

    private static final String DATABASE_SETTINGS = "DeDataBaseSettings";

    private static final String DATABASE_PROXY = "DeDataBaseProxy";

    private static final String DATABASE = "DeDataBase";

    /**
     * Factory for the DATABASE component; it looks up DATABASE_SETTINGS only when invoked, so it
     * works only after initIdsProvider has registered the settings.
     */
    private AndroidDataBase createDataBase() {
        return new AndroidDataBase(getContainer().getComponent(DATABASE_SETTINGS));
    }

    private void createDatabaseLabel(File file) {
        IFileLabelUtil fileLabelUtil = Container.getCurrent().getComponent(IFileLabelUtil.class);
        // The label is written only when the file lacks S1, so a repeated initialisation leaves an
        // already-labelled file untouched.
        if (!fileLabelUtil.isLabelSet(file, IFileLabelUtil.FileLabel.S1)) {
            Logger.info(TAG, "not s1 label");
            fileLabelUtil.setFileLabel(file, IFileLabelUtil.FileLabel.S1);
        }
    }

    @Override
    protected void initIdsProvider() {
        Logger.info(TAG, "init de db");
        Context deContext = ContextCompat.createDeviceProtectedStorageContext(getContext());
        AndroidContext context = new AndroidContext(deContext);
        getContainer().registerComponent(ContextHolder.DE_CONTEXT, context);
        IDatabaseSettings databaseSettings =
                new DataBaseSettings(context,
                        "", DATABASE_NAME, VERSION, new DeDataBaseHelper(TAG));
        getContainer().registerComponent(DATABASE_SETTINGS, databaseSettings);
        // Both are registered as suppliers, so neither the database nor the proxy is built until
        // DATABASE_PROXY is first resolved below; the proxy is looked up by the DATABASE component
        // name.
        getContainer().registerLazyComponent(DATABASE, this::createDataBase);
        getContainer().registerLazyComponent(DATABASE_PROXY, () -> DataBaseProxy.getProxy(DATABASE));
        DataBase database = getContainer().getComponent(DATABASE_PROXY);
        idsProvider = new DeProvider(database);
        File file = new File(database.getPath());
        createDatabaseLabel(file);
    }

    @Override
    protected void notifyImpl(String tableName, Uri uri, String[] selectionArgs, ContentValues queryValues) {
        // A null or empty table name sends no notification at all.
        if (TextUtils.isEmpty(tableName)) {
            Logger.error(TAG, "notifyImpl uri is null or tableName is null or empty");
            return;
        }
        switch (tableName) {
            case "t_entities_res_datas":
                notifyResIdUri(uri, selectionArgs, queryValues);
                break;
            default:
                notifyImpl(uri);
                break;
        }
    }

    private void notifyResIdUri(Uri uri, String[] selectionArgs, ContentValues queryValues) {
        Uri resIdUri;
        if (selectionArgs == null) {
            if (queryValues == null) {
                notifyImpl(uri);
                return;
            }
            if (queryValues.get("res_id") == null) {
                resIdUri = Uri.parse(uri.toString());
            } else {
                resIdUri = Uri.parse(uri.toString() + File.separator + queryValues.get("res_id"));
            }
        } else {
            if (selectionArgs.length < 1) {
                resIdUri = Uri.parse(uri.toString());
            } else {
                resIdUri = Uri.parse(uri.toString() + File.separator + selectionArgs[0]);
            }
        }
        notifyImpl(resIdUri);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // Maps the "DE" key to this package's idsDeProvider authority, after the base class has
        // run its own creation.
        Contract.addAuthorityMap("DE", getContext().getPackageName() + ".provider.idsDeProvider");
        return true;
    }
}
