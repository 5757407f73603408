/*
 * Query-only dao for public data. It builds a request listing namespaces, each with a data type
 * and one query entry per key map, and posts it under publicQueryV2. It then splits the reply into
 * one JSON string per returned namespace. Unlike the V2 dao, only the calling uid is required, and
 * a missing request id is generated. The reply's return code and description go to the callback
 * first, and BaseKvCloudDao then wraps each namespace string as one IdsDataValues entry.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.data.dao.kv.cloud.bean.PublicDataNameSpace;
import com.huawei.ids.core.data.dao.kv.cloud.bean.PublicDataRequest;
import com.huawei.ids.core.data.dao.kv.cloud.bean.PublicDataResponse;
import com.huawei.ids.core.data.dao.kv.cloud.bean.ResponseMessage;
import com.huawei.ids.core.data.dao.kv.cloud.callback.CallBackUnity;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.PublicDataResponseNameSpace;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class KvCloudEntitiesPublicDataDao extends BaseKvCloudDao {
    private static final String TAG = "KvCloudEntitiesPublicDataDao";

    private static final String PUBLIC_DATA_QUERY_MESSAGE_NAME = "publicQueryV2";

    private void buildMainData(KvMainData idsMainData, PublicDataRequest publicDataRequest) {
        if (idsMainData == null) {
            Logger.error(TAG, "idsMainData is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "idsMainData is null");
        }
        List<KvMainData.PublicDataNameSpace>
            nameSpaces = idsMainData.getPublicDataNameSpaces();
        // At least one namespace is required; an empty list fails with PARAM_INVALID before any
        // request is sent.
        if (nameSpaces == null || nameSpaces.isEmpty()) {
            Logger.error(TAG, "publicDataNameSpaces is null or empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "publicDataNameSpaces is null or empty");
        }
        // Order is kept at both levels. For two namespaces whose first has three key maps, the
        // request holds two namespaces, and the first has three QueryRequestData entries, one per
        // map.
        List<PublicDataNameSpace> publicDataNameSpaces = nameSpaces.stream().map(
            idsPublicDataNameSpace -> {
                PublicDataNameSpace dataNameSpace = new PublicDataNameSpace();
                dataNameSpace.setDataType(idsPublicDataNameSpace.getDataType());
                List<Map<String, String>> keys = idsPublicDataNameSpace.getKeys();
                List<PublicDataNameSpace.QueryRequestData> queryRequestDatas = keys.stream().map(
                    key -> new PublicDataNameSpace.QueryRequestData(key)).collect(Collectors.toList());
                dataNameSpace.setQueryRequestData(queryRequestDatas);
                return dataNameSpace;
            }).collect(Collectors.toList());
        publicDataRequest.setNameSpaces(publicDataNameSpaces);
    }

    private void buildMetadata(KvEntitiesMetadata idsEntitiesMetadata,
        PublicDataRequest publicDataRequest) {
        if (idsEntitiesMetadata == null) {
            Logger.error(TAG, "idsEntitiesMetadata is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "idsEntitiesMetadata is null");
        }
        String callingUid = idsEntitiesMetadata.getCallingUid();
        if (TextUtils.isEmpty(callingUid)) {
            Logger.error(TAG, "callingUid is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "callingUid is empty");
        }
        String requestId = idsEntitiesMetadata.getRequestId();
        // A missing request id does not fail the query; a random UUID is generated so each request
        // still carries an identifier.
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        publicDataRequest.setRequestId(requestId);
        publicDataRequest.setCallingUid(callingUid);
    }

    @Override
    protected String buildRequestJson(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData, int optType) {
        PublicDataRequest publicDataRequest = new PublicDataRequest();
        // Metadata goes first, so an empty callingUid is reported before any namespace problem.
        buildMetadata(idsEntitiesMetadata, publicDataRequest);
        buildMainData(idsMainData, publicDataRequest);
        return GsonUtil.parseObjectToStr(publicDataRequest);
    }

    @Override
    protected String getDataServiceUrl(String developEnvironment) {
        return Container.getCurrent().getComponent(RequestManager.class).getAccessServerUrl(developEnvironment);
    }

    @Override
    protected List<String> parseResponse(CoreCallback baseCallback, String resObject) {
        PublicDataResponse publicDataResponse = GsonUtil.parseStrToObject(resObject, PublicDataResponse.class);
        // A reply that does not parse into a response object gives an empty list and no callback
        // at all on this path.
        if (publicDataResponse == null) {
            Logger.error(TAG, "publicDataResponse is null");
            return Collections.emptyList();
        }
        // Only the return code and the description are forwarded to the callback; the namespace
        // payload is returned as values instead.
        CallBackUnity.callbackWithMessage(baseCallback, GsonUtil.parseObjectToStr(new ResponseMessage(
            publicDataResponse.getRetCode(), publicDataResponse.getDescription()
        )));
        List<PublicDataResponseNameSpace> namespaces = publicDataResponse.getNamespaces();
        // A parsed reply with no namespaces still calls back, then returns an empty list.
        if (namespaces == null) {
            return Collections.emptyList();
        }
        // Each namespace is serialized back to its own JSON string, so callers parse each value
        // separately.
        return namespaces.stream().map(GsonUtil::parseObjectToStr).collect(Collectors.toList());
    }

    @Override
    protected String getMessageName(int type) {
        // Only the query type has a message name; update and delete get an empty string.
        return CloudConstants.REQUEST_TYPE_QUERY == type
            ? PUBLIC_DATA_QUERY_MESSAGE_NAME
            : "";
    }
}
