/*
 * Adapts an Android Context to the ContextHolder interface. File directory and package lookups go
 * straight to the wrapped Context, while system services are fetched by name as
 * SystemServiceHolder components from the current Container. The static getContext unwraps a
 * ContextHolder back into its Context.
 */
package com.huawei.ids.core.base;

import android.content.Context;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;

import java.io.File;

public class AndroidContext implements ContextHolder {
    private static final String TAG = "AndroidContext";

    private final Context context;

    public AndroidContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return context.getPackageManager().getPackagesForUid(uid);
    }

    @Override
    public Object getSystemService(String serviceName) {
        // The component registered under serviceName must be a SystemServiceHolder, or this cast
        // throws ClassCastException; the Context's own getSystemService is not consulted.
        SystemServiceHolder systemServiceHolder = (SystemServiceHolder) Container.getCurrent().getComponent(serviceName);
        return systemServiceHolder.getSystemService();
    }

    /**
     * Throws IdsException PARAM_INVALID for any holder that is not an AndroidContext, null
     * included since it fails instanceof, and for a wrapper holding a null Context.
     */
    public static Context getContext(ContextHolder contextHolder) throws IdsException {
        if (!(contextHolder instanceof AndroidContext)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "invalid context holder");
        }
        AndroidContext androidContext = (AndroidContext)contextHolder;
        Context context = androidContext.getContext();
        if (context == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "context is null");
        }
        return context;
    }
}
