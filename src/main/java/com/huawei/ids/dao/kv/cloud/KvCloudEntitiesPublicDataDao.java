/*
 * Handles public-data queries: the request lists namespaces, each a data type with its keys,
 * together with the calling uid and a request id. The reply becomes a status callback to the
 * client plus a list of JSON strings returned as query values. Only code 2 has a message name;
 * other codes get an empty name.
 */
package com.huawei.ids.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.b;
import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.bean.PublicDataResponseNameSpace;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.t;
import com.huawei.ids.dao.kv.cloud.hiaia.g;
import com.huawei.ids.dao.kv.cloud.hiaia.h;
import com.huawei.ids.dao.kv.cloud.hiaia.i;
import com.huawei.ids.dao.kv.cloud.hiaia.k;

import galnorix.hiaia.galnorix.hiaii.f;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * kv cloudDao层
 *
 */
public class KvCloudEntitiesPublicDataDao extends BaseKvCloudDao {
    private static final String PUBLIC_DATA_QUERY_MESSAGE_NAME = "publicQueryV2";
    private static final String TAG = "KvCloudEntitiesPublicDataDao";

    private boolean buildMainData(IdsMainData idsMainData, h requestQuery) {
        if (idsMainData == null) {
            HiAILog.e(TAG, "idsMainData is null");
            return false;
        }
        List<PublicDataResponseNameSpace> publicDataNameSpaces = idsMainData.getPublicDataNameSpaces();

        if (publicDataNameSpaces == null || publicDataNameSpaces.isEmpty()) {
            HiAILog.e(TAG, "publicDataNameSpaces is null or empty");
            return false;
        }
        // Each namespace becomes one g carrying its type and one g.a per key, in the same order; a
        // namespace with keys a and b gives a g with two entries.
        List<g> publicDataRequestNameSpaces = publicDataNameSpaces.stream().map(item -> {
            g requestNameSpace = new g();

            String type = item.getDataType();
            requestNameSpace.a(type);
            List<String> keys = item.getKeys();
            List<g.a> valueList = keys.stream().map(g.a::new).collect(Collectors.toList());

            requestNameSpace.b(valueList);
            return requestNameSpace;
        }).collect(Collectors.toList());

        requestQuery.b(publicDataRequestNameSpaces);
        return true;
    }

    private boolean buildMetadata(IdsEntitiesMetadata idsEntitiesMetadata, h requestQuery) {
        if (idsEntitiesMetadata == null) {
            HiAILog.e(TAG, "idsEntitiesMetadata is null");
            return false;
        }
        // requestQuery requestId
        String requestId = idsEntitiesMetadata.getRequestId();

        // requestQuery callingUid
        String callingUid = idsEntitiesMetadata.getCallingUid();

        if (TextUtils.isEmpty(callingUid)) {
            HiAILog.e(TAG, "callingUid is empty");
            return false;
        }
        // A missing requestId is not an error here: a random UUID is used instead, while an empty
        // callingUid still fails the build.
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        requestQuery.c(requestId);
        requestQuery.a(callingUid);
        return true;
    }

    @Override
    protected Optional<String> buildRequestJson(IdsEntitiesMetadata idsEntitiesMetadata,
            IdsMainData idsMainData, int operation) {
        h requestQuery = new h();

        boolean isBuilt = buildMetadata(idsEntitiesMetadata, requestQuery);
        if (!isBuilt) {
            return Optional.empty();
        }

        // add data spaces
        isBuilt = buildMainData(idsMainData, requestQuery);
        if (!isBuilt) {
            return Optional.empty();
        }

        // The Optional from t.c is passed on as is; when it is empty the base class reports k.g.
        return t.c(requestQuery);
    }

    @Override
    protected Optional<String> getDataServiceUrl(String environment) {
        return b.d().b(environment);
    }

    @Override
    protected List<String> parseResponse(IDataServiceCallback dataServiceCallback, String postJson) {
        // When t.d yields nothing the client is called back with k.i and the query response
        // carries no values.
        Optional<i> resultOptional = t.d(postJson, i.class);
        if (!resultOptional.isPresent()) {
            HiAILog.e(TAG, "response is not present");
            callback(dataServiceCallback, f.Q(k.i));
            return Collections.emptyList();
        }
        // callback with the response status
        k callbackBean = new k(resultOptional.get().c(), resultOptional.get().a());
        callback(dataServiceCallback, f.Q(callbackBean));

        // return to the client
        return resultOptional.get().b().stream().map(item -> t.c(item).orElse("")).collect(Collectors.toList());
    }

    @Override
    protected String getMessageName(int operation) {
        // Only code 2 maps to publicQueryV2; delete and update codes give an empty name.
        return operation == 2 ? PUBLIC_DATA_QUERY_MESSAGE_NAME : "";
    }
}
