/*
 * CE-level provider that, unlike the base class, forwards methods not starting with ids to
 * ProviderCallApi instead of clearing them and returning an empty Bundle.
 */
package com.huawei.ids.provider;

import android.os.Bundle;

import com.huawei.hiai.hiaie.provider.ProviderCallApi;
import com.huawei.hiai.hiaie.provider.ProviderOperationFactory;
import com.huawei.intelligence.utils.log.Logger;

public class AiEngineProvider extends AbsAiEngineProvider {
    private static final String TAG = "AiEngineProvider";

    @Override
    Bundle callExtension(ProviderOperationFactory factory, String method, String arg, Bundle extras) {
        // Non-ids methods are handed to the shared ProviderCallApi together with the factory
        // created in call.
        return ProviderCallApi.getInstance().call(factory, method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        Logger.info(TAG, "onCreate");
        super.onCreate();
        return true;
    }

    @Override
    String getProtectLevel() {
        return "CE";
    }
}
