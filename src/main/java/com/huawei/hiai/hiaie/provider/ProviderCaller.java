/*
 * Invokes a content provider method by URI through the context's ContentResolver and wraps the
 * outcome in an Optional.
 */
package com.huawei.hiai.hiaie.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

public class ProviderCaller {
    private static final String TAG = "e";

    /**
     * Returns empty for a null context, a null or empty URL or method, an IllegalArgumentException
     * from the resolver, or a null provider result; other exceptions propagate to the caller.
     */
    public static Optional<Bundle> call2(Context context, String url, String method, Bundle bundle) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(url)) {
            HiAILog.e(TAG, "url is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(method)) {
            HiAILog.e(TAG, "method is null");
            return Optional.empty();
        }
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(url), method, null, bundle);
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "call get_aiengine_provider exception ");
        }
        return Optional.ofNullable(result);
    }
}
