/*
 * Controller for KV resource requests on the AbsOldArchController base, using the same keys and
 * steps as the KV controller. Both keys are converted from JSON on cross-platform calls.
 * Pre-processing copies public query namespaces and the calling package into the request objects,
 * and logging rejects an empty calling uid. Conversion runs before the uid check, because
 * pre-processing precedes logging in dataHandle.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.base.utils.StringUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 对于 KV server 的调用逻辑
 *
 */
public class KvResController extends AbsOldArchController {
    private static final String TAG = "KvResController";

    @Override
    Map<String, Class> getRequestBundleInfo() {
        Map<String, Class> requestInfo = new HashMap<>(2);
        requestInfo.put("idsentitiesmetadata", IdsKvEntitiesMetadata.class);
        requestInfo.put("idsrequestdata", KvRequestData.class);
        return requestInfo;
    }

    @Override
    void checkLoggingParam(Params bundle) throws IdsException {
        // A missing calling uid fails with PARAM_INVALID here, so neither the service nor its
        // reflection lookup is reached.
        KvEntitiesMetadata kvEntitiesMetadata = getKvEntitiesMetadata(bundle);
        String callingUid = kvEntitiesMetadata.getCallingUid();
        if (StringUtil.isEmpty(callingUid)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "callingUid is empty");
        }
        Logger.info(TAG, "caller:%s,requestId:%s",
            callingUid,
            kvEntitiesMetadata.getRequestId());
    }

    @Override
    protected void convertParams(Params params) {
        // Order: namespaces go into the request data first, then the metadata receives the calling
        // package.
        convertPublicData(params);

        convertEntitiesMetaData(params);
    }

    private void convertEntitiesMetaData(Params params) {
        KvEntitiesMetadata kvEntitiesMetadata = getKvEntitiesMetadata(params);

        // The metadata's calling package changes only when the bundle carries this string; null
        // leaves it untouched.
        String cPackageName = params.getString("idsparamcallingpackage");
        if (cPackageName != null) {
            kvEntitiesMetadata.setCallingPackage(cPackageName);
        }
    }

    private KvEntitiesMetadata getKvEntitiesMetadata(Params params) {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        return (KvEntitiesMetadata) paramsUtil.getPackable(params, "idsentitiesmetadata");
    }

    private void convertPublicData(Params params) {
        IParseParamsUtil paramsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        ArrayList<KvMainData.PublicDataNameSpace> data = paramsUtil.getPackableArrayList(params, "idspublicquerydata");
        // A null or empty namespace list returns early without reading "idsrequestdata".
        if (data == null || data.isEmpty()) {
            return;
        }
        KvRequestData kvRequestData = (KvRequestData) paramsUtil.getPackable(params, "idsrequestdata");
        // The namespace list is set onto the main data of the KvRequestData packable.
        kvRequestData.getKvMainData().setPublicDataNameSpaces(data);
    }
}
