/*
 * Contacts variant of the V2 dao. Before delete or update it lets KvDataHandler transfer the
 * contacts data in the metadata and main data. It also builds the request JSON through
 * KvDataHandler and posts it under contactUpdate or contactDelete. URL lookup and the rest of the
 * flow are inherited.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

import com.huawei.ids.core.data.dao.kv.KvDataHandler;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Identify to process the contacts message from kv
 */
public class KvCloudEntitiesContactsDao extends KvCloudEntitiesCommonV2Dao {
    private static final String TAG = "KvCloudEntitiesContactsDao";

    private static final String IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME = "contactUpdate";

    private static final String IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME = "contactDelete";

    @Override
    protected String buildRequestJson(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData,
        int optType) {
        // Replaces the generic V2 builder entirely, so the parent class's keyType and identity
        // checks are not run for contacts requests.
        return KvDataHandler.buildContactsRequestJson(idsEntitiesMetadata, idsMainData, optType);
    }

    @Override
    protected String getMessageName(int type) {
        // Non-delete types, query included, are sent as contactUpdate.
        return CloudConstants.REQUEST_TYPE_DELETE == type
            ? IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME
            : IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME;
    }

    @Override
    public IdsKvResponseData delete(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData,
        KvControls idsControls, CoreCallback baseCallback, String jsonExtra) {
        Logger.info(TAG, "deleteContactsData");
        // Runs before super so the request built inside the base delete sees the transferred data.
        KvDataHandler.transferContactsData(idsEntitiesMetadata, idsMainData);
        return super.delete(idsEntitiesMetadata, idsMainData, idsControls, baseCallback, jsonExtra);
    }

    @Override
    public IdsKvResponseData update(KvEntitiesMetadata idsEntitiesMetadata, KvMainData idsMainData,
        KvControls idsControls, CoreCallback baseCallback, String jsonExtra) {
        Logger.info(TAG, "updateContactsData");
        // Same ordering for update: the transfer precedes the base same-data check and the request
        // build.
        KvDataHandler.transferContactsData(idsEntitiesMetadata, idsMainData);
        return super.update(idsEntitiesMetadata, idsMainData, idsControls, baseCallback, jsonExtra);
    }
}
