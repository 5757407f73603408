/*
 * Controller for KV sync requests on the AbsNewArchController base. A single key holds the calling
 * data. Pre-processing may attach batch values parsed from a separate JSON string, and the
 * permission check compares the caller's package against the table named in the calling data.
 * Logging reports caller and request id. Pre-processing runs before the permission check, so batch
 * values are in place when the service is invoked.
 */
package com.huawei.ids.core.data.controller;

import android.os.Binder;

import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.kvsync.KvCallingData;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kvsync.IdsKvCommonData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 对于数据 server 的调用逻辑
 *
 */
public class KvSyncController extends AbsNewArchController {
    private static final String TAG = "KvSyncController";

    /**
     * Operation words mapped to the authority required on the table. Matching is by substring, so
     * both "cloud_sync" and "query" require 8.
     */
    private static final Map<String, Integer> AUTHORITY_MAP = new HashMap<String, Integer>() {
        {
            put("query", 8);
            put("cloud_sync", 8);
            put("insert", 1);
            put("update", 3);
            put("setProperties", 3);
            put("delete", 4);
        }
    };

    @Override
    Map<String, Class> getRequestBundleInfo() {
        Map<String, Class> requestInfo = new HashMap<>(2);
        requestInfo.put("idskvcommondata", IdsKvCommonData.class);
        return requestInfo;
    }

    @Override
    void permissionCheck(String methodName, Params params) throws IdsException {
        // The table name comes from the calling data and the required authority from the method
        // name. For example, a method ending in "insert" yields 1, and a name matching no key
        // yields 0.
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvCallingData kvCallingData = (KvCallingData) paramsUtil.getPackable(params, "idskvcommondata");
        Container.getCurrent().getComponent(AuthorityManager.class)
                 .checkTablePermission(kvCallingData.getCallingData().getTableName(),
                     getOperateAuthority(methodName, AUTHORITY_MAP),
                     Container.getCurrent().getComponent(IAppUtil.class)
                              .getFirstPackageNameByPid(Binder.getCallingPid()));
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvCallingData kvCallingData = (KvCallingData) paramsUtil.getPackable(bundle, "idskvcommondata");
        Logger.info(TAG,
            "caller:%s,requestId:%s",
            kvCallingData.getCaller(),
            kvCallingData.getRequestId());
    }

    @Override
    void preProcessParam(Params bundle, String develop) {
        // A missing or blank batch string leaves the calling data untouched. Otherwise the JSON is
        // parsed into BatchValues and set on the packable under "idskvcommondata".
        String batchValueStr = bundle.getString("idskvcommonbatchvalue");
        if (StringUtils.isBlank(batchValueStr)) {
            return;
        }
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvCallingData kvCallingData = (KvCallingData) paramsUtil.getPackable(bundle, "idskvcommondata");
        KvCallingData.BatchValues batchValues = GsonUtil
            .parseStrToObject(batchValueStr, KvCallingData.BatchValues.class);
        kvCallingData.setBatchValues(batchValues);
    }
}
