/*
 * Builds the JSON body for common user-data requests by filling a d bean from metadata and main
 * data, then turning it into JSON with Gson. buildRequestJson runs buildMetaData and then
 * buildMainData; a false result from either yields an empty Optional, and the base class reports
 * k.g. Operation code 1 gets the delete message name; every other code gets the update name.
 */
package com.huawei.ids.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.b;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.dao.kv.cloud.hiaia.d;

import java.util.Map;
import java.util.Optional;

/**
 * kv cloudDao层
 *
 */
public class KvCloudEntitiesCommonV2Dao extends BaseKvCloudDao {
    private static final String TAG = "KvCloudEntitiesCommonV2Dao";

    private static final String IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME = "userDataDelete";

    private static final String IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME = "userDataUpdate";

    /**
     * Build datavalues in data json
     *
     * @param idsDataValues {@link IdsMainData.IdsDataValues}
     * @param requestBean   {@link d}
     * @param operation     operation code: 0 update, 1 delete, 2 query
     * @return true or false
     */
    private boolean buildDataValues(IdsMainData.IdsDataValues idsDataValues, d requestBean, int operation) {
        HiAILog.i(TAG, "buildDataValues");
        // Delete requests carry no data values.
        if (operation == 1) {
            return true;
        }
        // For any code other than 1, a value is required; a null holder or an empty value fails
        // the whole request.
        if (idsDataValues == null) {
            return false;
        }
        String value = idsDataValues.getValue();
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int dateVersion = idsDataValues.getDataVersion();
        requestBean.d(value);
        // The version is sent as lowercase hex with no padding: 255 becomes ff and 16 becomes 10,
        // while a negative version gives its two's-complement form, so -1 becomes ffffffff.
        String dataVersionHex = Integer.toHexString(dateVersion);
        requestBean.e(dataVersionHex);
        return true;
    }

    private boolean buildMainData(IdsMainData idsMainData, d requestBean, int operation) {
        HiAILog.i(TAG, "buildMainData");
        if (idsMainData == null) {
            return false;
        }
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        // The map must hold a non-empty keyType; it sets the bean's type and is left out of the
        // ordinary keys added below.
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return false;
        }
        String type = entitiesKeys.get("keyType");
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        requestBean.c(type);
        // Every entry other than keyType is passed to the bean unchanged.
        entitiesKeys.forEach((key, value) -> {
            if (!key.equals("keyType")) {
                requestBean.a(key, value);
            }
        });

        // add data values
        return buildDataValues(idsMainData.getIdsDataValues(), requestBean, operation);
    }

    private boolean buildMetaData(IdsEntitiesMetadata idsEntitiesMetadata, d requestBean) {
        HiAILog.i(TAG, "buildMetaData");
        if (idsEntitiesMetadata == null) {
            return false;
        }
        String callingUid = idsEntitiesMetadata.getCallingUid();
        String requestId = idsEntitiesMetadata.getRequestId();
        String uid = idsEntitiesMetadata.getUid();
        // All three of callingUid, requestId and uid are required here, whereas the public-data
        // DAO generates a missing requestId.
        if (TextUtils.isEmpty(callingUid) || TextUtils.isEmpty(requestId) || TextUtils.isEmpty(uid)) {
            return false;
        }
        requestBean.b(callingUid);
        requestBean.g(uid);
        requestBean.f(requestId);
        return true;
    }

    @Override
    protected Optional<String> buildRequestJson(IdsEntitiesMetadata metadata, IdsMainData idsMainData,
            int operation) {
        HiAILog.i(TAG, "buildRequestJson");
        d requestBean = new d();

        boolean isBuilt = buildMetaData(metadata, requestBean);
        if (!isBuilt) {
            HiAILog.e(TAG, "buildMetaData error");
            return Optional.empty();
        }

        isBuilt = buildMainData(idsMainData, requestBean, operation);
        if (!isBuilt) {
            HiAILog.e(TAG, "buildMainData error");
            return Optional.empty();
        }
        return Optional.of(GsonUtil.getGson().toJson(requestBean));
    }

    @Override
    protected Optional<String> getDataServiceUrl(String environment) {
        // An empty Optional from this lookup makes the base class report k.d and stop.
        return b.d().b(environment);
    }

    @Override
    protected String getMessageName(int operation) {
        // Any code other than 1, including query's 2, maps to userDataUpdate.
        return operation == 1
            ? IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME : IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME;
    }
}
