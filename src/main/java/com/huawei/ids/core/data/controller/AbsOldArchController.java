/*
 * Base for controllers that skip the permission check. During pre-processing it records the
 * development environment in the bundle, then runs the convertParams hook, which does nothing
 * unless a subclass overrides it.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;

public abstract class AbsOldArchController extends AbsController {
    private static final String TAG = "AbsOldArchController";

    @Override
    void permissionCheck(String method, Params params) throws IdsException {
        return;
    }

    @Override
    public List<String> getResponseBundleInfo() {
        return Collections.emptyList();
    }

    @Override
    void preProcessParam(Params bundle, String develop) {
        // Only the exact string "dev" selects "dev"; null or any other value, including "DEV",
        // falls back to "master".
        if ("dev".equals(develop)) {
            bundle.put("develop_envi", "dev");
            Logger.info(TAG, "environment is %s", "dev");
        } else {
            bundle.put("develop_envi", "master");
            Logger.info(TAG, "environment is %s", "master");
        }
        convertParams(bundle);
    }

    protected void convertParams(Params params) {

    }
}
