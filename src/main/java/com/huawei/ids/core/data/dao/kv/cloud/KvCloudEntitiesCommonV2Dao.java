/*
 * Builds the generic user-data request for the cloud. It validates the caller identity, takes the
 * data type from the "keyType" entry of the key map and appends the other keys; for updates it
 * also adds the value and a hexadecimal data version. The result is serialized with Gson and
 * posted by BaseKvCloudDao under the userDataUpdate or userDataDelete message name, to the access
 * server URL registered for the resolved environment. Every validation failure throws IdsException
 * with PARAM_INVALID, which the base dao reports through the callback.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.data.dao.kv.cloud.bean.EntitiesUserDataRequestMessage;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;

public class KvCloudEntitiesCommonV2Dao extends BaseKvCloudDao {
    private static final String TAG = "KvCloudEntitiesCommonV2Dao";

    private static final String IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME = "userDataUpdate";

    private static final String IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME = "userDataDelete";

    /**
     * Deletes are keyed only by type and keys, so their values are never checked or sent. Any
     * other type needs a non-empty value.
     */
    private void buildDataValues(KvMainData.IdsDataValues idsDataValues, EntitiesUserDataRequestMessage requestMessage,
        int optType) {
        Logger.info(TAG, "buildDataValues");
        if (optType == CloudConstants.REQUEST_TYPE_DELETE) {
            return;
        }
        if (idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "values is empty");
        }
        requestMessage.setDataValue(idsDataValues.getValue());
        // The version is sent as lowercase hex without padding: 26 becomes "1a", 0 becomes "0" and
        // -1 becomes "ffffffff".
        requestMessage.setDataVersion(Integer.toHexString(idsDataValues.getDataVersion()));
    }

    private void buildMainData(
        KvMainData idsMainData, EntitiesUserDataRequestMessage requestMessage, int optType) {
        Logger.info(TAG, "buildMainData");
        if (idsMainData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "idsMainData is null");
        }
        Map<String, String> keysMapType = idsMainData.getEntitiesKeys();
        // An empty map is rejected here too, since at least the keyType entry is needed.
        if (keysMapType == null || keysMapType.isEmpty()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "keys is empty");
        }
        String keyType = keysMapType.get("keyType");
        if (TextUtils.isEmpty(keyType)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "keyType is empty");
        }
        requestMessage.setDataType(keyType);
        // The other entries are appended in the map's own iteration order. keyType is left out
        // because it is already sent as the data type.
        keysMapType.forEach((key, value) -> {
            if (!key.equals("keyType")) {
                requestMessage.appendKeyAndValue(key, value);
            }
        });
        // Values are checked only after the keys pass, so a request with both bad keys and no
        // value reports the key error.
        buildDataValues(idsMainData.getIdsDataValues(), requestMessage, optType);
    }

    private void buildMetaData(KvEntitiesMetadata idsEntitiesMetadata,
        EntitiesUserDataRequestMessage requestMessage) throws IdsException {
        Logger.info(TAG, "buildMetaData");
        if (idsEntitiesMetadata == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "idsEntitiesMetadata is null");
        }
        String callingUid = idsEntitiesMetadata.getCallingUid();
        String requestId = idsEntitiesMetadata.getRequestId();
        String uid =  idsEntitiesMetadata.getUid();
        // All three identifiers are required, and an empty string is rejected the same as null.
        if (TextUtils.isEmpty(callingUid) || TextUtils.isEmpty(requestId) || TextUtils.isEmpty(uid)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "callingUid or requestId or uid is empty");
        }
        requestMessage.setCallingUid(callingUid);
        requestMessage.setUid(uid);
        requestMessage.setRequestId(requestId);
    }

    @Override
    protected String buildRequestJson(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData, int optType) {
        Logger.info(TAG, "buildRequestJson");
        EntitiesUserDataRequestMessage requestMessage = new EntitiesUserDataRequestMessage();
        // Metadata is validated before the main data, so a missing identity is reported ahead of
        // any key or value problem.
        buildMetaData(idsEntitiesMetadata, requestMessage);
        buildMainData(idsMainData, requestMessage, optType);
        return GsonUtil.getGson().toJson(requestMessage);
    }

    @Override
    protected String getDataServiceUrl(String developEnvironment) {
        // The environment name is looked up in the same RequestManager where BaseKvCloudDao may
        // have registered an INITIATIVE_SET URL.
        return Container.getCurrent().getComponent(RequestManager.class).getAccessServerUrl(developEnvironment);
    }

    @Override
    protected String getMessageName(int type) {
        // Any type other than delete, query included, maps to the update message name.
        return CloudConstants.REQUEST_TYPE_DELETE == type
            ? IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME
            : IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME;
    }
}
