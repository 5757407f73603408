/*
 * Reads entity rows into response items and compares a local entity with an incoming request.
 * handleQueryResult turns each cursor row into IdsDataValues whose extension JSON holds res_id,
 * domain and, when requested, business. checkIdsDataIsEqual reads that JSON back from the first
 * item and compares it with the request's keys and business.
 */
package com.huawei.ids.core.data.dao.kvres.local;

import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * KVRes local entities data dao
 */
public class KvResLocalEntitiesDataDao extends BaseKvResLocalDao {
    private static final String TAG = "KvResLocalEntitiesDataDao";

    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData curResPonseData, KvMainData mainData, KvEntitiesMetadata
            entitiesMetadata) {
        Logger.info(TAG, "checkIdsDataIsEqual");
        // Only the first local item is compared; further items are ignored.
        if (curResPonseData == null || mainData == null) {
            return false;
        }
        List<KvMainData.IdsDataValues> localIdsDataValues = curResPonseData.getIdsDataValues();
        if (localIdsDataValues == null || localIdsDataValues.isEmpty()) {
            Logger.error(TAG, "KvMainData is null");
            return false;
        }
        Map<String, Object> localEntitiesJson = GsonUtil.parseStrToObject(localIdsDataValues.get(0)
                .getExtensionJson(), HashMap.class);
        // These keys match the ones handleQueryResult writes into the extension JSON.
        String localResId = localEntitiesJson.get("res_id").toString();
        String localDomain = localEntitiesJson.get("domain").toString();
        String localBusiness = localEntitiesJson.get("business").toString();
        String remoteResId = mainData.getEntitiesKeys().get("res_id");
        String remoteDomain = mainData.getEntitiesKeys().get("domain");
        // Taken through getBusiness, so a request without a business throws PARAM_INVALID instead
        // of returning false.
        String remoteBusiness = getBusiness(mainData);
        return Objects.equals(localResId, remoteResId) && Objects.equals(localDomain, remoteDomain)
                && Objects.equals(localBusiness, remoteBusiness);
    }

    @Override
    protected IdsKvResponseData handleQueryResult(RowValues queryResult, boolean isContainBusiness) {
        Logger.info(TAG, "handleQueryResult called isContainBusiness: " + isContainBusiness);
        List<KvMainData.IdsDataValues> data = new ArrayList<>();
        // Reads every remaining row; query closes the cursor after this returns.
        while (queryResult.moveToNext()) {
            Map<String, String> entitiesKeys = new HashMap<>();
            KvMainData.IdsDataValues idsDataValues = new KvMainData.IdsDataValues();
            entitiesKeys.put("res_id", queryResult.getString(queryResult.getColumnIndex("res_id")));
            entitiesKeys.put("domain", queryResult.getString(queryResult.getColumnIndex("domain")));
            // Without this flag the JSON holds only res_id and domain.
            if (isContainBusiness) {
                entitiesKeys.put("business", queryResult.getString(queryResult.getColumnIndex("business")));
            }
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(entitiesKeys));
            data.add(idsDataValues);
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, data);
    }
}
