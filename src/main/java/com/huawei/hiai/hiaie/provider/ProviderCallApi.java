/*
 * Dispatches provider call requests by method name. The preference method runs an operation made
 * by the given factory, the push method hands the string argument to the push message manager, and
 * any other name is rejected. A single instance is created lazily through a holder class.
 */
package com.huawei.hiai.hiaie.provider;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.ParamUtil2;
import com.huawei.ids.core.resource.push.data.PushMessageManager;

public class ProviderCallApi {
    private ProviderCallApi() {
    }

    public static ProviderCallApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ProviderCallApi INSTANCE = new ProviderCallApi();
    }

    public Bundle call(ProviderOperationFactory factory, String url, String arg, Bundle extras) {
        Context context = AppContextHolder.getAppContext();
        ProviderOperation operation;
        switch (url) {
            case "method_get_preference_operate":
                operation = factory.createOperation();
                // Returns whatever the operation yields, which is null when the extras do not ask
                // for a supported read.
                return operation.execute(context, extras);
            case "send_hiai_push_message":
                // the IDS push message: {"destaction", "message": "[{resId, resVersion, ...}]"}
                PushMessageManager.getInstance().handleMessage(arg);
                return new Bundle();
            default:
                HiAILog.e("ProviderCallApiImpl", "call illegal method");
                // Unknown methods get their extras cleared and receive an empty Bundle back.
                ParamUtil2.clearBundle(extras);
                return new Bundle();
        }
    }
}
