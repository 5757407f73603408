/*
 * Stand-in for the platform data service's client proxy. The service is not rebuilt: its records
 * live in memory in this process (AiModelClientAgent.STORE), and the proxy is connected when the
 * data service app (com.huawei.nb.service) is installed.
 */
package com.huawei.nb.client;

import android.content.Context;

import com.huawei.nb.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DataServiceProxy {
    /**
     * The service API level this stand-in offers (model download and delete).
     */
    public static final int API_VERSION_CODE = 13;

    private final Context context;

    public DataServiceProxy(Context context) {
        this.context = context;
    }

    public int getApiVersionCode() {
        return hasConnected() ? API_VERSION_CODE : -1;
    }

    public boolean hasConnected() {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.nb.service", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Query query) {
        List<T> result = new ArrayList<>();
        for (Object record : AiModelStore.records(query.getEntityClass())) {
            if (query.matches(record)) {
                result.add((T) record);
            }
        }
        return result;
    }
}
