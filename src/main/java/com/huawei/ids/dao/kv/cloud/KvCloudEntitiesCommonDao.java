/*
 * Extends the common V2 DAO so callers may pass keys as an EntitiesCommonKeys object instead of a
 * key map. Before delete or update, transferKeys copies the non-empty common fields into the
 * entities-key map under the names the V2 request builder reads. Query is inherited unchanged and
 * gets no conversion.
 */
package com.huawei.ids.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.HashMap;
import java.util.Map;

/**
 * kv cloudDao层
 *
 */
public class KvCloudEntitiesCommonDao extends KvCloudEntitiesCommonV2Dao {
    private static final String TAG = "KvCloudEntitiesCommonDao";
    private static final String REQUEST_KEY_LANGUAGE = "language";
    private static final String REQUEST_KEY_LOCATION = "location";
    private static final String REQUEST_KEY_EXJSON = "mExSpecialJson";
    private static final String REQUEST_KEY_OWNERID = "owner_id";
    private static final String REQUEST_KEY_EXKEY1 = "exkey1";
    private static final String REQUEST_KEY_EXKEY2 = "exkey2";
    private static final String REQUEST_KEY_EXKEY3 = "exkey3";

    /**
     * Converts only when common keys exist and the entities-key map is null or empty, so a
     * caller-supplied map always wins. Empty fields are skipped: key "contact" with only language
     * "en" gives {keyType=contact, language=en}. An empty key leaves keyType out, and the parent's
     * buildMainData then rejects the request.
     */
    private void transferKeys(IdsMainData idsMainData) {
        if (idsMainData == null) {
            HiAILog.e(TAG, "idsMainData is null");
            return;
        }
        IdsMainData.EntitiesCommonKeys entitiesCommonKeys = idsMainData.getEntitiesCommonKeys();
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        if (entitiesCommonKeys == null) {
            return;
        }
        if (entitiesKeys != null && !entitiesKeys.isEmpty()) {
            return;
        }
        HiAILog.i(TAG, "transferKeys");
        Map<String, String> resultKeyMap = new HashMap<>();
        String key = entitiesCommonKeys.getKey();
        if (!TextUtils.isEmpty(key)) {
            // keyType is the entry buildMainData takes out as the request type; every other entry
            // is sent as an ordinary key.
            resultKeyMap.put("keyType", key);
        }
        String ownerId = entitiesCommonKeys.getOwnerId();
        if (!TextUtils.isEmpty(ownerId)) {
            resultKeyMap.put(REQUEST_KEY_OWNERID, ownerId);
        }
        String exkey1 = entitiesCommonKeys.getExkey1();
        if (!TextUtils.isEmpty(exkey1)) {
            resultKeyMap.put(REQUEST_KEY_EXKEY1, exkey1);
        }
        String exkey2 = entitiesCommonKeys.getExkey2();
        if (!TextUtils.isEmpty(exkey2)) {
            resultKeyMap.put(REQUEST_KEY_EXKEY2, exkey2);
        }
        String exkey3 = entitiesCommonKeys.getExkey3();
        if (!TextUtils.isEmpty(exkey3)) {
            resultKeyMap.put(REQUEST_KEY_EXKEY3, exkey3);
        }
        String lang = entitiesCommonKeys.getLang();
        if (!TextUtils.isEmpty(lang)) {
            resultKeyMap.put(REQUEST_KEY_LANGUAGE, lang);
        }
        String location = entitiesCommonKeys.getLocation();
        if (!TextUtils.isEmpty(location)) {
            resultKeyMap.put(REQUEST_KEY_LOCATION, location);
        }
        String exSpecialJson = entitiesCommonKeys.getExSpecialJson();
        if (!TextUtils.isEmpty(exSpecialJson)) {
            resultKeyMap.put(REQUEST_KEY_EXJSON, exSpecialJson);
        }
        idsMainData.setEntitiesKeys(resultKeyMap);
    }

    @Override
    public IdsResponseData delete(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
        IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "commonDeleteData");
        // Must run before super.delete, because the inherited buildRequestJson reads only the
        // entities-key map.
        transferKeys(idsMainData);
        return super.delete(idsEntitiesMetadata, idsMainData, idsControls, dataServiceCallback, prefix);
    }

    @Override
    public IdsResponseData update(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
        IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "commonUpdateData");
        // Same conversion as delete, so update also builds its request from the filled map.
        transferKeys(idsMainData);
        return super.update(idsEntitiesMetadata, idsMainData, idsControls, dataServiceCallback, prefix);
    }
}
