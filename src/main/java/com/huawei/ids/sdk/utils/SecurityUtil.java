package com.huawei.ids.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

/**
 * 工具类
 *
 */
public class SecurityUtil {
    private static final String TAG = "SecurityUtil";

    /**
     * 判断uri
     *
     * @param uri URI
     * @param context 本地context
     * @return uri是否合法
     */
    public static boolean isUriValid(Uri uri, Context context) {
        // A null context or uri counts as invalid rather than throwing.
        if (context == null || uri == null) {
            return false;
        }
        // The uri is valid only when its authority resolves to an installed provider that also
        // carries application info and belongs to a system app or an app sharing this app's
        // signature, this app's own provider included. No lookup flags are passed.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (info == null) {
            Logger.error(TAG, "no provider");
            return false;
        }

        if (info.applicationInfo == null) {
            Logger.error(TAG, "no application info");
            return false;
        }

        if (!context.getPackageName().equals(info.packageName)
            && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
            && context.getPackageManager().checkSignatures(context.getPackageName(), info.packageName)
            != PackageManager.SIGNATURE_MATCH) {
            Logger.error(TAG, "provider not trusted");
            return false;
        }
        return true;
    }
}
