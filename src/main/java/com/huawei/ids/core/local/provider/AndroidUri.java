/*
 * Wraps an android.net.Uri as an IUri, so code outside the platform layer can pass URIs around,
 * turn them back into text, parse strings into new instances, and get a table name from the path.
 */
package com.huawei.ids.core.local.provider;

import android.net.Uri;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.exception.Assert;

/**
 * Android Uri
 */
public class AndroidUri implements IUri {
    private Uri uri = null;

    public AndroidUri(Uri uri) {
        this.uri = uri;
    }

    public AndroidUri() {}

    @Override
    public String getUriString() {
        return this.uri.toString();
    }

    @Override
    public IUri parse(String uriString) {
        return new AndroidUri(Uri.parse(uriString));
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Unwraps an IUri for platform calls: it must be an AndroidUri, and a wrapped null uri is
     * rejected with PARAM_INVALID.
     */
    public static Uri getUri(IUri iUri) throws IdsException {
        Assert.isTrue(iUri instanceof AndroidUri, "uri must be android");
        Uri uri = ((AndroidUri) iUri).getUri();
        if (uri == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "uri is null");
        }
        return uri;
    }

    @Override
    public String getTableName() {
        String path = getUri().getPath();
        return path.substring(1);
    }
}
