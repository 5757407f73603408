/*
 * Cloud dao for common user data that lets callers describe an entity with the structured
 * EntitiesCommonKeys instead of a raw key map. Before delete or update, it copies the non-empty
 * common key fields into the entities key map, with the key under "keyType". It then hands off to
 * the V2 dao, which requires that "keyType" entry. Query is inherited unchanged.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

import android.text.TextUtils;

import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class KvCloudEntitiesCommonDao extends KvCloudEntitiesCommonV2Dao {
    private static final String TAG = "KvCloudEntitiesCommonDao";

    /**
     * These are the request key names the common fields are copied under. The key field itself
     * goes under "keyType", which the V2 builder reads as the data type.
     */
    private static final String REQUEST_KEY_OWNERID = "owner_id";

    private static final String REQUEST_KEY_EXKEY1 = "exkey1";

    private static final String REQUEST_KEY_EXKEY2 = "exkey2";

    private static final String REQUEST_KEY_EXKEY3 = "exkey3";

    private static final String REQUEST_KEY_LANGUAGE = "language";

    private static final String REQUEST_KEY_LOCATION = "location";

    private static final String REQUEST_KEY_EXJSON = "mExSpecialJson";

    // Fills the entities keys from the common keys when no entities keys were given
    private void transferKeys(KvMainData idsMainData) {
        // A null main data is only logged here. The V2 builder then rejects it with PARAM_INVALID,
        // which the base dao reports through the callback.
        if (idsMainData == null) {
            Logger.error(TAG, "idsMainData is null");
            return;
        }
        KvMainData.EntitiesCommonKeys entitiesCommonKeys = idsMainData.getEntitiesCommonKeys();
        Map<String, String> keys = idsMainData.getEntitiesKeys();
        // An existing non-empty key map wins: the common keys are then ignored, and the two are
        // never merged.
        if (entitiesCommonKeys != null && (keys == null || keys.isEmpty())) {
            Logger.info(TAG, "transferKeys");
            Map<String, String> updateKeyMap = new HashMap<>();
            String keyType = entitiesCommonKeys.getKey();
            // Empty or null fields are left out rather than sent as empty values. Example: key
            // "a", ownerId "7" and all else empty gives {keyType=a, owner_id=7}. If the key is
            // empty, the map lacks keyType and the V2 builder fails with "keyType is empty".
            if (!TextUtils.isEmpty(keyType)) {
                updateKeyMap.put("keyType", keyType);
            }
            String ownerId = entitiesCommonKeys.getOwnerId();
            if (!TextUtils.isEmpty(ownerId)) {
                updateKeyMap.put(REQUEST_KEY_OWNERID, ownerId);
            }
            String exKey1 = entitiesCommonKeys.getExkey1();
            if (!TextUtils.isEmpty(exKey1)) {
                updateKeyMap.put(REQUEST_KEY_EXKEY1, exKey1);
            }
            String exKey2 = entitiesCommonKeys.getExkey2();
            if (!TextUtils.isEmpty(exKey2)) {
                updateKeyMap.put(REQUEST_KEY_EXKEY2, exKey2);
            }
            String exKey3 = entitiesCommonKeys.getExkey3();
            if (!TextUtils.isEmpty(exKey3)) {
                updateKeyMap.put(REQUEST_KEY_EXKEY3, exKey3);
            }
            String lang = entitiesCommonKeys.getLang();
            if (!TextUtils.isEmpty(lang)) {
                updateKeyMap.put(REQUEST_KEY_LANGUAGE, lang);
            }
            String location = entitiesCommonKeys.getLocation();
            if (!TextUtils.isEmpty(location)) {
                updateKeyMap.put(REQUEST_KEY_LOCATION, location);
            }
            String exSpecialJson = entitiesCommonKeys.getExSpecialJson();
            if (!TextUtils.isEmpty(exSpecialJson)) {
                updateKeyMap.put(REQUEST_KEY_EXJSON, exSpecialJson);
            }
            // Replaces the key map on the caller's own KvMainData object, so the caller sees the
            // filled map after the call.
            idsMainData.setEntitiesKeys(updateKeyMap);
        }
    }

    @Override
    public IdsKvResponseData delete(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData,
        KvControls idsControls, CoreCallback baseCallback, String jsonExtra) {
        Logger.info(TAG, "commonDeleteData");
        // Must run before super, because the request JSON is built from the entities keys inside
        // the base delete.
        transferKeys(idsMainData);
        return super.delete(idsEntitiesMetadata, idsMainData, idsControls, baseCallback, jsonExtra);
    }

    @Override
    public IdsKvResponseData update(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData, KvControls idsControls,
            CoreCallback baseCallback, String jsonExtra) {
        Logger.info(TAG, "commonUpdateData");
        // Same ordering as delete: the keys must be filled before the base update builds its
        // request and runs its same-data check.
        transferKeys(idsMainData);
        return super.update(idsEntitiesMetadata, idsMainData, idsControls, baseCallback, jsonExtra);
    }
}
