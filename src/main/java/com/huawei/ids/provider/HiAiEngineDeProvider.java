/*
 * DE-level provider that stores a device-protected storage context as the top user context before
 * the base setup runs. It narrows change notifications for t_entities_res_datas to per-resource
 * URIs. Unlike the base notifyImpl, t_entities_common and databus get no per-key URI here, and all
 * other tables notify the request URI. A null URI or an empty table name sends no notification.
 */
package com.huawei.ids.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.io.File;

public class HiAiEngineDeProvider extends AbsAiEngineProvider {
    private static final String TAG = "HiAiEngineDeProvider";

    @Override
    protected void notifyImpl(
        String tableName,
        Uri uri,
        @Nullable String[] selectionArgs,
        @Nullable ContentValues values) {
        HiAILog.i(TAG, "notifyUri");
        if (uri == null || TextUtils.isEmpty(tableName)) {
            HiAILog.e(TAG, "notifyImpl uri is null or tableName is null or empty");
            return;
        }
        switch (tableName) {
            case "t_entities_res_datas":
                notifyResIdUri(uri, selectionArgs, values);
                break;
            default:
                getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private void notifyResIdUri(Uri uri, @Nullable String[] selectionArgs, @Nullable ContentValues values) {
        if (selectionArgs == null) {
            if (values == null) {
                getContext().getContentResolver().notifyChange(uri, null);
            } else {
                Uri newUri = values.get("res_id") == null ? Uri.parse(uri.toString()) :
                        Uri.parse(uri.toString() + File.separator + values.get("res_id"));
                getContext().getContentResolver().notifyChange(newUri, null);
            }
            return;
        }
        Uri newUri = selectionArgs.length < 1 ? Uri.parse(uri.toString()) :
                Uri.parse(uri.toString() + File.separator + selectionArgs[0]);
        getContext().getContentResolver().notifyChange(newUri, null);
    }

    /**
     * onCreate callback when provider created
     *
     * @return true
     */
    @Override
    public boolean onCreate() {
        HiAILog.i(TAG, "onCreate");
        // Device-protected storage stays readable before the user unlocks the device.
        AppContextHolder.setTopUserContext(ContextCompat.createDeviceProtectedStorageContext(getContext()));
        super.onCreate();
        return true;
    }

    @Override
    String getProtectLevel() {
        return "DE";
    }
}
