/*
 * Controller for DDS requests. The key "idsddscommondata" is converted from JSON to
 * IdsDdsCommonData on cross-platform calls, and permission checking is left empty. Logging reads
 * caller and request id from that packable.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.dds.DdsCallingData;
import com.huawei.ids.sdk.dds.IdsDdsCommonData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 对于数据 server 的调用逻辑
 *
 */
public class DdsController extends AbsNewArchController {
    private static final String TAG = "DdsController";

    @Override
    Map<String, Class> getRequestBundleInfo() {
        Map<String, Class> requestInfo = new HashMap<>(1);
        requestInfo.put("idsddscommondata", IdsDdsCommonData.class);
        return requestInfo;
    }

    @Override
    void permissionCheck(String method, Params params) throws IdsException {
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        // The packable must be a DdsCallingData or the cast throws; because logging runs before
        // dispatch, such a failure stops the request before the service is called.
        DdsCallingData ddsCallingData = (DdsCallingData) paramsUtil.getPackable(bundle, "idsddscommondata");
        Logger.info(TAG, "caller:%s,requestId:%s",
            ddsCallingData.getCaller(),
            ddsCallingData.getRequestId());
    }
}
