/*
 * Controller for ORM requests on the AbsOldArchController base. Nothing is converted on
 * cross-platform calls, the default empty convertParams applies, and logging records only the
 * class type of the request stored under "orm_request".
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.Map;

/**
 * ORM 的参数编解码
 *
 */
public class OrmController extends AbsOldArchController {
    private static final String TAG = "OrmController";

    @Override
    Map<String, Class> getRequestBundleInfo() {
        return Collections.emptyMap();
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        // A packable that is not an IdsOrmRequest makes the cast throw before the service is
        // called.
        IdsOrmRequest request = (IdsOrmRequest) paramsUtil.getPackable(bundle, "orm_request");
        Logger.info(TAG, "orm call:%s", request.getClassType());
    }
}
