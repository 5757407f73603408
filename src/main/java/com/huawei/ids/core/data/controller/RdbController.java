/*
 * Controller for relational database requests on the AbsNewArchController base. The calling data
 * under "idsrdbcommondata" is converted from JSON on cross-platform calls. It supplies the table
 * name for the permission check and the caller and request id for the log line.
 */
package com.huawei.ids.core.data.controller;

import android.os.Binder;

import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.rdb.RdbCallingData;
import com.huawei.ids.sdk.rdb.IdsRdbCommonData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 对于数据 server 的调用逻辑
 *
 */
public class RdbController extends AbsNewArchController {
    private static final String TAG = "RdbController";

    /**
     * Required authority per operation word. For instance, "IDS_X_Y_delete" contains "delete" and
     * needs 4, while a name containing none of the words needs 0.
     */
    private static final Map<String, Integer> AUTHORITY_MAP = new HashMap<String, Integer>() {
        {
            put("query", 8);
            put("update", 2);
            put("delete", 4);
            put("insert", 1);
        }
    };

    @Override
    Map<String, Class> getRequestBundleInfo() {
        Map<String, Class> requestInfo = new HashMap<>(1);
        requestInfo.put("idsrdbcommondata", IdsRdbCommonData.class);
        return requestInfo;
    }

    @Override
    void permissionCheck(String methodName, Params params) throws IdsException {
        // The caller is the package of the process making the current IPC call, found through
        // Binder.getCallingPid. dataHandle invokes the service only after this returns, so an
        // exception from checkTablePermission stops the request.
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        RdbCallingData rdbCallingData = (RdbCallingData) paramsUtil.getPackable(params, "idsrdbcommondata");
        Container.getCurrent().getComponent(AuthorityManager.class)
                 .checkTablePermission(rdbCallingData.getCallingData().getTableName(),
                     getOperateAuthority(methodName, AUTHORITY_MAP),
                     Container.getCurrent().getComponent(IAppUtil.class)
                              .getFirstPackageNameByPid(Binder.getCallingPid()));
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        // This runs before permissionCheck, so a wrongly typed packable under this key fails here
        // first.
        RdbCallingData rdbCallingData = (RdbCallingData) paramsUtil.getPackable(bundle, "idsrdbcommondata");
        Logger.info(TAG, "caller:%s,requestId:%s",
            rdbCallingData.getCaller(),
            rdbCallingData.getRequestId());
    }
}
